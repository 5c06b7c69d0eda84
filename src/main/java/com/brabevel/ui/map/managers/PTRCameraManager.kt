/*
 * Serializes camera changes for a MapLibre map through one FIFO queue of PTRCameraUpdateRequest
 * objects. The public focus, scroll, rotate, zoom and wayfinding methods only enqueue requests.
 * start launches a background loop that repeatedly posts updateCamera to the UI thread. Each tick
 * may first swap pending tracking requests for a fresh one built from the current position, then
 * dispatches the head request as an ease, move, animation or timed fly-over. Route tracking adds
 * path-connection and turn-back logic with hysteresis, keeping its previous bearing, margin,
 * indoor flag and user-zoom time in fields of this singleton; stop clears the queue and ends the
 * loop.
 */
package com.brabevel.ui.map.managers

import android.annotation.SuppressLint
import android.graphics.PointF
import android.view.View
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.ui.map.helpers.PTRCameraUpdate
import com.brabevel.ui.map.helpers.PTRCameraUpdateRequest
import com.brabevel.ui.map.maprefactor.model.MapWidgetLayoutState
import com.brabevel.ui.map.maprefactor.model.MapWidgetState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewState
import com.brabevel.ui.map.models.CameraRequestType
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.PTRMapViewBounds
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.views.PTRMapFragment
import com.brabevel.ui.util.dpToPx
import com.brabevel.ui.util.extensions.zoomLevelToFitBounds
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap

@SuppressLint("StaticFieldLeak")
object PTRCameraManager {

    /**
     * Read by updateCamera, which skips a whole tick while it is true; stop resets it to false. It
     * is internal, so it can also be set outside this object; within this code it is only read and
     * reset.
     */
    internal val isCameraChanging = AtomicBoolean(false)

    /**
     * Camera bearing captured when the last tracking request was built. It starts at -1.0 and
     * feeds the rotation-threshold check in updateTrackingCamera.
     */
    private var previousBearing = -1.0

    /**
     * Fragment bottom margin seen when the last tracking request was built. A different current
     * value makes updateTrackingCamera emit a request even without movement or rotation.
     */
    private var previousBottomMargin = 0

    /**
     * Pending camera requests in FIFO order. updateCamera takes at most one from the head per
     * tick, and the fly-over path inserts at index 0 to jump the queue. The synchronized wrapper
     * guards single calls, and compound edits lock on the list itself.
     */
    private var syncCameraUpdateRequests: MutableList<PTRCameraUpdateRequest> =
        Collections.synchronizedList(LinkedList())
    /**
     * Runs the update loop on a background thread and hops work onto the UI thread.
     */
    private val executor = PointrExecutor(this::class.java.toString())

    /**
     * Loop exit flag, set by stop and cleared by start. updateCameraLooper checks it only after
     * each tick.
     */
    private val isStopped = AtomicBoolean(false)

    /**
     * True while the tracked location counts as disconnected from the route. It is recomputed with
     * hysteresis on each path-tracking update and decides whether zoomTimestamp writes are kept.
     */
    private var isDisConnectedPathEnabled = false

    /**
     * Milliseconds a recorded user zoom is respected before path tracking reapplies its own zoom.
     */
    private const val INTERACTION_TIMEOUT: Long = 5000

    // Only updated while the camera is disconnected from the path
    internal var zoomTimestamp: Long? = null
        set(value) {
            // Writes, including null, are dropped unless disconnected mode is on, so a recorded
            // zoom time only exists in that mode.
            if (!isDisConnectedPathEnabled) {
                return
            }

            field = value
        }

    /**
     * Whether the route was indoor at the previous path-tracking update. It is null after stop,
     * which makes the next update reset zoom and tilt.
     */
    private var wasIndoorPath: Boolean? = null

    /**
     * Tilt saved when wayfinding starts and restored by handleWayfindingEnded.
     */
    private var tiltBeforeNavigation: Double = 0.0

    /**
     * Camera position after the last request that finished; only the onFinish callbacks in
     * updateCamera update it.
     */
    private var lastCameraPosition: CameraPosition? = null

    /**
     * Turn-back toast that is queued or shown; non-null means shown. The toast's own dismiss
     * callback clears it, as does dismissTurnBackToastMessage.
     */
    private var turnBackToastMessageModel: ToastMessageModel? = null

    /**
     * Weak reference, so this singleton does not keep the fragment alive. Each access goes through
     * get() and falls back to defaults or skips work when the reference is cleared.
     */
    private var mapFragment: WeakReference<PTRMapFragment>? = null

    /**
     * Focuses on a coordinate at either the default location zoom or the current zoom, leaving
     * bearing and tilt at the general overload's defaults. The default padding is four zeros.
     */
    fun focus(
        latitude: Double,
        longitude: Double,
        zoomToDefault: Boolean = true,
        padding: DoubleArray = DoubleArray(4),
        onComplete: (PTRBaseError?) -> Unit
    ) {
        val zoom = if (zoomToDefault) {
            getDefaultLocationZoomLevel()
        } else {
            getCurrentZoomLevel()
        }
        focus(
            latitude,
            longitude,
            zoom = zoom,
            padding = padding,
            onComplete = onComplete
        )
    }

    /**
     * General focus entry point: wraps the values in one request and maps any error string from
     * the queue into a PTRBaseError for the caller. isAnimated selects Animate, otherwise Ease, so
     * even the non-animated path eases rather than jumping.
     */
    fun focus(
        latitude: Double? = null,
        longitude: Double? = null,
        bearing: Double = -1.0,
        tilt: Double = -1.0,
        zoom: Double = -1.0,
        padding: DoubleArray? = null,
        isAnimated: Boolean = false,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        val targetLatLng = when {
            // A target is set only when both coordinates are present; with either missing the
            // request carries no target.
            latitude == null || longitude == null -> null
            else -> {
                LatLng(latitude, longitude)
            }
        }
        addCameraUpdateRequest(
            PTRCameraUpdateRequest(
                PTRCameraUpdate(
                    bearing,
                    targetLatLng,
                    tilt,
                    zoom,
                    padding
                ),
                if (isAnimated) CameraRequestType.Animate else CameraRequestType.Ease,
                { errorMessage ->
                    if (errorMessage != null) {
                        // Logs the raw message, then hands the caller only a generic camera error
                        // cause.
                        Plog.e("Unable to complete camera update: $errorMessage")
                        Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.MaplibreCameraError)
                        onComplete(PTRBaseError(ErrorCause.MaplibreCameraError))
                    } else {
                        onComplete(null)
                    }
                }

            )
        )
    }

    /**
     * Fits a bounding box. The zoom comes from the live map's fit calculation, or the minimum zoom
     * if the map is gone, and is never below the minimum zoom level. Example: a fit of 12.4 with
     * minimum 14 uses 14.
     */
    fun focus(
        boundingBox: PTRMapViewBounds,
        animationType: PTRMapAnimationType,
        bearing: Double = -1.0,
        tilt: Double = -1.0,
        onComplete: (String?) -> Unit
    ) {
        val bounds = boundingBox.latLngBounds

        val map = getMapLibreMap()?.get()
        val zoomLevel = if (map != null) {
            map.zoomLevelToFitBounds(boundingBox)
        } else {
            getMinimumZoomLevel()
        }

        val zoomLevelWithMinumum = Math.max(zoomLevel, getMinimumZoomLevel())

        // none moves instantly and standard animates; both aim at the box centre with the caller's
        // bearing and tilt. Animation types not listed queue nothing and never call onComplete.
        when (animationType) {
            PTRMapAnimationType.none -> {
                addCameraUpdateRequest(
                    PTRCameraUpdateRequest(
                        PTRCameraUpdate(
                            bearing = bearing,
                            target = bounds.center,
                            tilt = tilt,
                            zoom = zoomLevelWithMinumum
                        ),
                        CameraRequestType.Move,
                        onComplete
                    )
                )
            }

            PTRMapAnimationType.standard -> {
                addCameraUpdateRequest(
                    PTRCameraUpdateRequest(
                        PTRCameraUpdate(
                            bearing = bearing,
                            target = bounds.center,
                            tilt = tilt,
                            zoom = zoomLevelWithMinumum
                        ),
                        CameraRequestType.Animate,
                        onComplete
                    )
                )
            }

            // Two stages. First an instant move to the centre, north-up and flat, at 80% of the
            // fit zoom; then, on success, a fly-over to 0.1 above the fit zoom using the
            // configured heading and tilt. Example: fit zoom 17.5 starts at 14.0 and ends at 17.6.
            PTRMapAnimationType.flyOver -> {
                addCameraUpdateRequest(
                    PTRCameraUpdateRequest(
                        PTRCameraUpdate(
                            bearing = 0.0,
                            target = boundingBox.latLngBounds.center,
                            tilt = 0.0,
                            zoom = zoomLevelWithMinumum * 0.80
                        ),
                        CameraRequestType.Move
                    ) { errorMessage ->
                        if (errorMessage != null) {
                            // A failed first stage ends the flow, and the fly-over is never
                            // queued.
                            onComplete(errorMessage)
                        } else {
                            val flyOverRequest = PTRCameraUpdateRequest(
                                PTRCameraUpdate(
                                    bearing = PTRMapFragment.flyOverAnimationHeading,
                                    target = boundingBox.latLngBounds.center,
                                    tilt = getFlyOverTiltAngleInDegrees(),
                                    zoom = zoomLevelWithMinumum + 0.1
                                ),
                                CameraRequestType.FlyOver,
                                onComplete
                            )
                            // Queue the fly over once the map widget is ready, ahead of the
                            // requests made while its first stage ran: a later focus (a POI's)
                            // then ends the fly over instead of the fly over ending it.
                            mapFragment?.get()?.mapWidget?.get()?.obReadyTaskHandler?.handle {
                                syncCameraUpdateRequests.add(0, flyOverRequest)
                            }
                        }

                    }
                )
            }

            else -> {
                // do nothing
            }
        }
    }

    /**
     * Appends to the tail of the queue. Any thread may call it; the request is served later on the
     * UI thread by updateCamera.
     */
    fun addCameraUpdateRequest(cameraUpdateRequest: PTRCameraUpdateRequest) {
        syncCameraUpdateRequests.add(cameraUpdateRequest)
    }

    /**
     * Adjusts a tracking update in place for route following. It fits bounds centred on the
     * location, picks connected or disconnected framing with hysteresis, and may then override
     * tilt, padding and zoom when the heading points away from the route. Each early exit also
     * dismisses the turn-back toast.
     */
    private fun configureCameraUpdateForPathTracking(
        outCameraUpdate: PTRCameraUpdate,
        currentLocationLatLng: LatLng,
        currentLocationHeading: Double,
        deltaRotationbearing: Double
    ) {
        val route = mapFragment?.get()?.currentRoute

        if (route == null) {
            Plog.v("route is null")
            dismissTurnBackToastMessage()
            return
        }

        val routeSession = mapFragment?.get()?.currentRouteSession

        if (routeSession == null) {
            Plog.v("routeSession is null")
            dismissTurnBackToastMessage()
            return
        }

        if (route.nodes.isEmpty()) {
            Plog.v("route nodes is empty")
            dismissTurnBackToastMessage()
            return
        }

        val map = getMapLibreMap()?.get()
        if (map == null) {
            Plog.v("mapboxMap is null")
            dismissTurnBackToastMessage()
            return
        }

        // Only the route's first node is used as the point to pass.
        val nodeToPassLatLng =
            route.nodes[0].let { LatLng(it.position.lat, it.position.lon) }

        // Mirrors that node through the current location, so bounds built from both points are
        // centred on the user. Example: location (10.0, 20.0) and node (10.001, 20.002) give
        // (9.999, 19.998).
        val latDiff = nodeToPassLatLng.latitude - currentLocationLatLng.latitude
        val lngDiff = nodeToPassLatLng.longitude - currentLocationLatLng.longitude

        val neSwLatLng =
            LatLng(currentLocationLatLng.latitude - latDiff, currentLocationLatLng.longitude - lngDiff)

        val routeBounds = LatLngBounds.fromLatLngs(listOf(neSwLatLng, nodeToPassLatLng))

        val height = if (mapFragment?.get()?.mapWidget?.get()?.mapWidgetBinding?.wayfindingView?.binding?.wayfindingHeaderView?.visibility == View.VISIBLE) {
            mapFragment?.get()?.mapWidget?.get()?.mapWidgetBinding?.wayfindingView?.binding?.wayfindingHeaderView?.height ?: 0
        } else 0

        // The header height counts only while the header is visible; the footer uses its measured
        // height regardless of visibility.
        val measuredHeight =
            (mapFragment?.get()?.mapWidget?.get()?.mapWidgetBinding?.wayfindingView?.binding?.wayfindingFooterView)?.measuredHeight ?: 0

        val defaultPadding = dpToPx(50)

        // Insets are left, top, right and bottom in pixels: 50 dp on each side, plus the header on
        // top and the footer at the bottom. They are used while disconnected or turned back.
        var routeMoveEdgeInsets = doubleArrayOf(
            defaultPadding.toDouble(),
            height.plus(defaultPadding).toDouble(),
            defaultPadding.toDouble(),
            measuredHeight.plus(defaultPadding).toDouble(),
        )


        // Padding used while the location stays on the path
        val mapViewHeight = mapFragment?.get()?.mapView?.height ?: 0
        val mapViewWidth = mapFragment?.get()?.mapView?.width ?: 0
        // The top and bottom insets meet at a single line, pinning the location a third of the
        // width plus the footer above the bottom edge. h/2 and w/3 use integer division. Example:
        // height 2000, width 1080 and footer 200 give top 1440 and bottom 560.
        val bottomViewArea =
            (mapViewHeight / 2.0) + (mapViewHeight / 2) - (mapViewWidth / 3) - measuredHeight
        val routeStayEdgeInsets = doubleArrayOf(0.0, bottomViewArea, 0.0, mapViewWidth / 3.0 + measuredHeight)

        // Asks MapLibre which camera would fit the mirrored bounds at the tracking bearing with
        // the same insets. Only its zoom is used below. If no position can be computed, the update
        // and the toast are left unchanged.
        var updateComputedForMapbox = CameraUpdateFactory.newLatLngBounds(
            routeBounds,
            deltaRotationbearing,
            0.0,
            defaultPadding,
            defaultPadding + height,
            defaultPadding,
            defaultPadding + measuredHeight
        )
            .getCameraPosition(map)
        updateComputedForMapbox?.let {
            // Clamps between the minimum zoom and the route default. Example: a fit of 20.3 with
            // minimum 15 and default 18 gives 18; a fit of 14 gives 15.
            val zoomLevelForConfiguration = min(
                max(it.zoom, getMinimumZoomLevel()),
                getDefaultLocationZoomLevelForRoute()
            )
            // Hysteresis: in disconnected mode, leaving needs a distance within 75% of the
            // threshold; otherwise, entering needs a distance beyond the full threshold. With the
            // indoor default of 11 m, that is above 11 m to enter and 8.25 m or less to leave.
            // shouldAnimateZoom is true only on the update that reconnects.
            val shouldAnimateZoom =
                if (isDisConnectedPathEnabled) isConnectedToPath() else false
            val shouldAnimateCameraAngle =
                if (isDisConnectedPathEnabled) !isConnectedToPath() else isDisconnectedFromPath()
            // Stored before zoomTimestamp is touched, so its setter sees the new mode.
            isDisConnectedPathEnabled = shouldAnimateCameraAngle
            if (shouldAnimateCameraAngle) {
                outCameraUpdate.tilt = 0.0
                routeMoveEdgeInsets?.let { outCameraUpdate.padding = it }
                // A recent user zoom keeps its level until INTERACTION_TIMEOUT has passed; then
                // the stamp is cleared and the fitted zoom applies. With no stamp, the fitted zoom
                // applies at once.
                zoomTimestamp?.let {
                    if (System.currentTimeMillis() - it >= INTERACTION_TIMEOUT) {
                        zoomTimestamp = null
                        outCameraUpdate.zoom = zoomLevelForConfiguration
                    }
                } ?: run {
                    outCameraUpdate.zoom = zoomLevelForConfiguration
                }
            } else {
                routeStayEdgeInsets.let { outCameraUpdate.padding = it }
                // keep the zoom unless the path switched between indoor and outdoor
                val shouldReset =
                    !shouldAnimateZoom && wasIndoorPath != null && route.isIndoorPath() == wasIndoorPath
                // Besides an indoor/outdoor switch, a reset also happens on the update that
                // reconnects and on the first update after stop, while wasIndoorPath is null.
                if (!shouldReset) {
                    Plog.v("Update zoom level to default: ${getDefaultLocationZoomLevelForRoute()}")
                    outCameraUpdate.zoom = getDefaultLocationZoomLevelForRoute()
                    outCameraUpdate.tilt = getPathTrackingTiltAngleInDegrees()
                    zoomTimestamp = null
                }
            }
            wasIndoorPath = route.isIndoorPath()


            // Adjust based on heading
            if (routeSession.isLevelChange()) {
                // A return inside let leaves the whole function, so level changes and invalid
                // headings skip the heading checks but keep the framing set above.
                Plog.v("Should dismiss 'turn back' on level change.")
                dismissTurnBackToastMessage()
                return
            }
            if (currentLocationHeading == PositioningTypes.INVALID_FLOAT.toDouble()) {
                Plog.v("Heading is invalid")
                dismissTurnBackToastMessage()
                return
            }
            // Compares the location heading with the route's look-ahead direction; only the
            // absolute angle in degrees matters.
            val desiredHeading = Utils.getLookAheadAngle(route, 0.2, false)
            val headingDiffAngleInRads =
                Utils.getAngleChangeInRadians(currentLocationHeading, desiredHeading)
            val headingDiffInAbsDeg = abs(Math.toDegrees(headingDiffAngleInRads))
            // Turn-back hysteresis: the toast appears above the threshold, 120 degrees by default,
            // and once shown it is dismissed only at or below 75% of that, 90 degrees. Example:
            // 100 degrees keeps a shown toast but does not raise a new one.
            if (!isTurnBackToastMessageShown()) {
                if (headingDiffInAbsDeg <= getTurnBackAngleThresholdInDegrees()) {
                    dismissTurnBackToastMessage()
                } else {
                    Plog.v(
                        "Heading difference > ${getTurnBackAngleThresholdInDegrees()}. We are off the track."
                    )
                    queueTurnBackToastMessage()
                    // When turned back the view goes flat with the wider insets, and the zoom can
                    // only drop below the current camera zoom, never rise above it.
                    outCameraUpdate.tilt = 0.0
                    routeMoveEdgeInsets?.let { outCameraUpdate.padding = it }
                    outCameraUpdate.zoom = min(zoomLevelForConfiguration, map.cameraPosition.zoom)
                }
            } else {
                if (headingDiffInAbsDeg <= getTurnBackDisableAngleThresholdInDegrees()) {
                    Plog.v(
                        "Heading difference <= " +
                                "${getTurnBackDisableAngleThresholdInDegrees()}. We are on the right track back again."
                    )
                    dismissTurnBackToastMessage()
                    // Tracking tilt comes back only if the location is not beyond the disconnect
                    // distance.
                    if (!isDisconnectedFromPath()) {
                        outCameraUpdate.tilt = getPathTrackingTiltAngleInDegrees()
                    }
                } else {
                    queueTurnBackToastMessage()
                    outCameraUpdate.tilt = 0.0
                    routeMoveEdgeInsets?.let { outCameraUpdate.padding = it }
                    outCameraUpdate.zoom = min(zoomLevelForConfiguration, map.cameraPosition.zoom)
                }
            }
        }
    }

    /**
     * Does nothing when no toast is tracked; otherwise asks the widget to remove it and forgets
     * it.
     */
    private fun dismissTurnBackToastMessage() {
        turnBackToastMessageModel?.let {
            mapFragment?.get()?.mapWidget?.get()?.dismissToastMessage(it)
            turnBackToastMessageModel = null
        }
    }

    private fun getBottomMargin() = mapFragment?.get()?.bottomMargin ?: 0

    private fun getBuildingZoomLevel() =
        mapFragment?.get()?.buildingOutlineZoomLevel ?: 16.0

    /**
     * Distance the location may drift from the camera target before tracking recentres. It shrinks
     * with the square of zoom relative to the default: current and default both 18 give 1.5, while
     * current 9 against 18 gives 1.5 / 0.25 = 6. It is compared with LatLng.distanceTo, which
     * measures meters.
     */
    private fun getCameraTrackingDistanceThreshold(): Double {
        val currentZoomLevel = getCurrentZoomLevel()
        val defaultZoomLevel = getDefaultLocationZoomLevel()
        val magicNumber = 1.50

        return magicNumber / (currentZoomLevel / defaultZoomLevel).pow(2)
    }

    /**
     * Reconnect distance: 75% of the indoor or outdoor disconnect distance, using the indoor one
     * when there is no route. The defaults give 8.25 m indoor and 15.75 m outdoor.
     */
    private fun getConnectedPathDistanceThreshold(): Double {
        val route = mapFragment?.get()?.currentRoute
        val routePathDisconnectedThreshold = route?.let {
            if (it.isIndoorPath()) {
                getDisconnectedIndoorPathDistanceThresholdInMeters()
            } else {
                getDisconnectedOutdoorPathDistanceThresholdInMeters()
            }
        } ?: run {
            getDisconnectedIndoorPathDistanceThresholdInMeters()
        }

        val magicNumber = 0.75

        return routePathDisconnectedThreshold * magicNumber
    }

    private fun getCurrentLocation() = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition

    private fun getCurrentStaticRouteIndex() = ((mapFragment?.get()?.mapWidget?.get()?.wayfindingViewModel?.wayfindingViewState?.value) as? WayfindingViewState)?.currentStaticRouteIndex

    private fun getCurrentStaticSourcePosition() = ((mapFragment?.get()?.mapWidget?.get()?.wayfindingViewModel?.wayfindingViewState?.value) as? WayfindingViewState)?.currentSource

    private fun getCurrentTrackingMode() = mapFragment?.get()?.currentTrackingMode ?: MapTrackingMode.NO_TRACKING

    /**
     * Falls back to the default location zoom when there is no map.
     */
    private fun getCurrentZoomLevel() = getMapLibreMap()?.get()?.cameraPosition?.zoom ?: getDefaultLocationZoomLevel()

    private fun getDefaultLocationZoomLevel() = mapFragment?.get()?.defaultLocationZoomLevel ?: 18.0

    private fun getDefaultLocationZoomLevelForRoute() = mapFragment?.get()?.defaultLocationZoomLevelForRoute ?: 18.0

    /**
     * True when the fragment's bottom margin differs from the one recorded with the last tracking
     * request.
     */
    private fun getDidBottomMarginChange() = (getBottomMargin() != previousBottomMargin)

    private fun getDisconnectedIndoorPathDistanceThresholdInMeters() =
        getUserInterfaceConfiguration()?.disconnectedIndoorRouteDistanceThreshold?.toDouble()
            ?: 11.0

    private fun getDisconnectedOutdoorPathDistanceThresholdInMeters() =
        getUserInterfaceConfiguration()?.disconnectedOutdoorRouteDistanceThreshold?.toDouble()
            ?: 21.0

    /**
     * Full disconnect distance chosen by route type, indoor when there is no route; 11 m and 21 m
     * when the configuration gives none.
     */
    private fun getDisconnectedPathDistanceThreshold(): Double {
        val route = mapFragment?.get()?.currentRoute
        val routePathDisconnectedThreshold = route?.let {
            if (it.isIndoorPath()) {
                getDisconnectedIndoorPathDistanceThresholdInMeters()
            } else {
                getDisconnectedOutdoorPathDistanceThresholdInMeters()
            }
        } ?: run {
            getDisconnectedIndoorPathDistanceThresholdInMeters()
        }
        return routePathDisconnectedThreshold
    }

    private fun getFlyOverTiltAngleInDegrees() =
        getUserInterfaceConfiguration()?.flyOverTiltAngle?.toDouble() ?: 45.0


    private fun getMapLibreMap() = mapFragment?.get()?.mapLibreMap

    private fun getMinimumZoomLevel() = mapFragment?.get()?.minimumZoomLevel ?: 0.0

    private fun getPathTrackingTiltAngleInDegrees() =
        getUserInterfaceConfiguration()?.routeTrackingTiltAngle?.toDouble() ?: 45.0

    private fun getRotationalTrackingCameraAngleThreshold() =
        Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.rotationalTrackingCameraAngleThreshold
            ?: 10.0f

    private fun getTurnBackAngleThresholdInDegrees() =
        getUserInterfaceConfiguration()?.turnBackAngleThreshold?.toDouble() ?: 120.0

    /**
     * The dismissal threshold is 75% of the turn-back threshold, 90 degrees with the default 120.
     */
    private fun getTurnBackDisableAngleThresholdInDegrees() =
        getTurnBackAngleThresholdInDegrees() * 0.75

    private fun getUserInterfaceConfiguration() =
        Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration

    /**
     * Measures from the device to the route's first node. No route, no nodes or no location counts
     * as not connected.
     */
    private fun isConnectedToPath(): Boolean {
        val route = mapFragment?.get()?.currentRoute ?: return false
        if (route.nodes.isEmpty()) return false

        val geoPointLocationStart = (route.nodes[0]).position.geoPoint
        val deviceGeoPoint = getCurrentLocation()?.geoPoint ?: return false
        val distanceAndBearing = Utils.computeDistanceAndBearing(
            geoPointLocationStart,
            deviceGeoPoint
        )

        val distance = abs(distanceAndBearing.distance)
        if (distance <= getConnectedPathDistanceThreshold()) {
            return true
        }

        return false
    }

    /**
     * Same measure as isConnectedToPath, but against the full threshold. Missing data counts as
     * not disconnected, so with missing data both checks keep the current mode.
     */
    private fun isDisconnectedFromPath(): Boolean {
        val route = mapFragment?.get()?.currentRoute ?: return false
        if (route.nodes.isEmpty()) return false

        val geoPointLocationStart = (route.nodes[0]).position.geoPoint
        val deviceGeoPoint = getCurrentLocation()?.geoPoint ?: return false
        val distanceAndBearing = Utils.computeDistanceAndBearing(
            geoPointLocationStart,
            deviceGeoPoint
        )

        val distance = abs(distanceAndBearing.distance)
        if (distance > getDisconnectedPathDistanceThreshold()) {
            return true
        }

        return false
    }

    private fun isTurnBackToastMessageShown() = turnBackToastMessageModel != null

    /**
     * Builds the toast only when none is tracked and a context exists. Its visibility callback
     * follows the wayfinding layout, and its dismiss callback clears the field so a later
     * turn-back can raise it again.
     */
    private fun queueTurnBackToastMessage() {
        if (isTurnBackToastMessageShown()) {
            return
        }
        turnBackToastMessageModel =
            mapFragment?.get()?.context?.let {
                ToastMessageModel.createTurnBackToastMessage(
                    it,
                    { getCurrentLayoutIsWayfinding() },
                    { turnBackToastMessageModel = null }
                )
            }

        turnBackToastMessageModel?.let {
            mapFragment?.get()?.mapWidget?.get()?.queueToastMessageModel(it)
        }
    }

    /**
     * True only when the widget state is a MapWidgetState whose layout is Wayfinding.
     */
    private fun getCurrentLayoutIsWayfinding() : Boolean{
        val layoutState = ((mapFragment?.get()?.mapWidget?.get()?.mapWidgetViewModel?.widgetState?.value) as? MapWidgetState)?.currentLayoutState
        layoutState?.let {
            if(layoutState is MapWidgetLayoutState.Wayfinding){
                return true
            }else return false
        }
        return false
    }

    /**
     * Mind the flag mapping: isAnimated eases, otherwise the camera moves instantly. Zoom is set
     * only when given.
     */
    fun scrollToLocation(
        location: GeoPoint,
        zoomLevel: Double? = null,
        isAnimated: Boolean = true,
        padding: DoubleArray = DoubleArray(4),
        onComplete: (String?) -> Unit
    ) {
        val target = LatLng(location.lat, location.lon)
        val cameraUpdate = PTRCameraUpdate(
            target = target
        )

        cameraUpdate.padding = padding

        zoomLevel?.let {
            cameraUpdate.zoom = it
        }


        addCameraUpdateRequest(
            PTRCameraUpdateRequest(
                cameraUpdate, if (isAnimated) CameraRequestType.Ease else CameraRequestType.Move,
                onComplete
            )
        )
    }

    /**
     * Must run before any request is served. Each call stores the fragment, clears the stop flag
     * and launches one more loop on the background executor; all loops read the same flag.
     */
    fun start(mapFragment: WeakReference<PTRMapFragment>) {
        this.mapFragment = mapFragment
        isStopped.set(false)
        executor.runOnBackground {
            updateCameraLooper()
        }
    }

    /**
     * Ends the loop after its current tick and drops queued requests without calling their
     * onComplete. The fragment reference and all tracking state except wasIndoorPath remain.
     */
    fun stop() {
        isStopped.set(true)
        syncCameraUpdateRequests.clear()
        isCameraChanging.set(false)
        wasIndoorPath = null
    }

    /**
     * One tick on the UI thread: optionally refresh the tracking request, then dispatch at most
     * one queued request.
     */
    private fun updateCamera() {
        // check if something is running
        if (isCameraChanging.get()) {
            return
        }

        if (mapFragment?.get()?.trackingModeWorker?.isTracking() == true) {
            // Only one tracking request stays pending. Older Tracking entries are removed and told
            // they were cancelled, other requests keep their order, and the fresh one goes to the
            // tail.
            updateTrackingCamera()?.let { cameraUpdateRequest ->
                val updatedList: MutableList<PTRCameraUpdateRequest> = mutableListOf()
                // Locks the list so the filter and rebuild happen as one step.
                synchronized(syncCameraUpdateRequests) {
                    syncCameraUpdateRequests.forEach {
                        if (it.cameraRequestType == CameraRequestType.Tracking) {
                            it.onComplete("tracking request to camera is cancelled")
                        } else {
                            updatedList.add(it)
                        }
                    }

                    syncCameraUpdateRequests.clear()
                    syncCameraUpdateRequests.addAll(updatedList)
                }

                addCameraUpdateRequest(cameraUpdateRequest)
            }
        }

        // check and handle any requests
        if (syncCameraUpdateRequests.isNotEmpty()) {
            // The head request is removed before dispatch, so a failure reports through its own
            // callback instead of being retried.
            val cameraRequest = syncCameraUpdateRequests.removeAt(0)
            val requestType = cameraRequest.cameraRequestType
            val cameraUpdate = cameraRequest.cameraUpdate
            // perform the request
            when (requestType) {
                // Ease and Tracking share the eased transition. Each dispatch branch reports a
                // cancel as an error string and a finish as null, after saving the camera
                // position; other request types are removed and never answered.
                CameraRequestType.Ease, CameraRequestType.Tracking -> {
                    getMapLibreMap()?.get()?.easeCamera(
                        cameraUpdate,
                        object : MapLibreMap.CancelableCallback {
                            override fun onCancel() {
                                cameraRequest.onComplete("cancelled camera operation")
                            }

                            override fun onFinish() {
                                lastCameraPosition = getMapLibreMap()?.get()?.cameraPosition
                                cameraRequest.onComplete(null)
                            }
                        }
                    )
                }

                CameraRequestType.Move -> {
                    getMapLibreMap()?.get()?.moveCamera(
                        cameraUpdate,
                        object : MapLibreMap.CancelableCallback {
                            override fun onCancel() {
                                cameraRequest.onComplete("cancelled camera operation")
                            }

                            override fun onFinish() {
                                lastCameraPosition = getMapLibreMap()?.get()?.cameraPosition
                                cameraRequest.onComplete(null)
                            }
                        }
                    )
                }

                CameraRequestType.Animate -> {
                    getMapLibreMap()?.get()?.animateCamera(
                        cameraUpdate,
                        object : MapLibreMap.CancelableCallback {
                            override fun onCancel() {
                                cameraRequest.onComplete("cancelled camera operation")
                            }

                            override fun onFinish() {
                                lastCameraPosition = getMapLibreMap()?.get()?.cameraPosition
                                cameraRequest.onComplete(null)
                            }
                        }
                    )
                }

                // Truncates to whole seconds before scaling. Example: 2.7 s gives 2000 ms, and
                // anything below 1 s gives at most 0, so the camera moves instantly.
                CameraRequestType.FlyOver -> {
                    val duration =
                        PTRMapFragment.flyOverAnimationDurationInSeconds.toInt() * 1000
                    if (duration > 0) {
                        getMapLibreMap()?.get()?.animateCamera(
                            cameraUpdate,
                            duration,
                            object : MapLibreMap.CancelableCallback {
                                override fun onCancel() {
                                    cameraRequest.onComplete("cancelled camera operation")
                                }

                                override fun onFinish() {
                                    lastCameraPosition = getMapLibreMap()?.get()?.cameraPosition
                                    cameraRequest.onComplete(null)
                                }
                            }
                        )
                    } else {
                        getMapLibreMap()?.get()?.moveCamera(
                            cameraUpdate,
                            object : MapLibreMap.CancelableCallback {
                                override fun onCancel() {
                                    cameraRequest.onComplete("cancelled camera operation")
                                }

                                override fun onFinish() {
                                    lastCameraPosition = getMapLibreMap()?.get()?.cameraPosition
                                    cameraRequest.onComplete(null)
                                }
                            }
                        )
                    }

                }

                else -> {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Posts one updateCamera to the UI thread and waits for it at most 500 ms, so the pace follows
     * the UI thread but a stalled UI thread cannot halt the loop; more ticks may then be posted
     * while one is still pending. The do-while runs at least one tick.
     */
    private fun updateCameraLooper() {
        do {
            val semaphore = Semaphore(0)
            executor.runOnUiThread {
                updateCamera()
                semaphore.release()
            }
            semaphore.tryAcquire(500, TimeUnit.MILLISECONDS)
        } while (!isStopped.get())
    }

    /**
     * Builds a Tracking request only when something calls for a move: the location drifted past
     * the distance threshold, a valid heading turned past the rotation threshold, the bottom
     * margin changed, or a user zoom is recorded. Returns null without a map, in static route
     * tracking, with the location puck off, or without a valid location.
     */
    private fun updateTrackingCamera(): PTRCameraUpdateRequest? {
        val map = getMapLibreMap()?.get() ?: return null
        val cameraPosition = map.cameraPosition

        // Do not start tracking in static route tracking mode
        if (getCurrentTrackingMode() == MapTrackingMode.STATIC_ROUTE_TRACKING) {
            return null
        }

        val locationPuckIsEnabled = map.locationComponent.isLocationComponentActivated
        if (!locationPuckIsEnabled) {
            return null
        }

        // Camera focused location coordinates
        val currentAvatarLocationOnMap = cameraPosition.target ?: return null

        // Current location and its heading
        val currentLocation = getCurrentLocation() ?: return null

        if (!currentLocation.isValid()) {
            return null
        }

        // Outside a site the turn-back toast is dismissed, but tracking continues.
        if (currentLocation.site == null) {
            dismissTurnBackToastMessage()
        }

        val currentLocationPositionLatLng =
            LatLng(currentLocation.lat, currentLocation.lon)
        var computedLocationPositionLatLng = currentLocationPositionLatLng

        // Check the distance threshold for following the current position
        val isAvatarExceedingDistanceFromCenter = currentLocationPositionLatLng
            .distanceTo(currentAvatarLocationOnMap) > getCameraTrackingDistanceThreshold()

        // Check the rotation threshold for rotating the camera
        val isRotationalTrackingEnabled =
            getCurrentTrackingMode() == MapTrackingMode.POSITION_TRACKING_WITH_ROTATION
                || getCurrentTrackingMode() == MapTrackingMode.ROUTE_TRACKING
                || getCurrentTrackingMode() == MapTrackingMode.OUTDOOR_ROUTE_TRACKING


        val isRoutePathTracking = getCurrentTrackingMode() == MapTrackingMode.ROUTE_TRACKING
                || getCurrentTrackingMode() == MapTrackingMode.OUTDOOR_ROUTE_TRACKING

        // The heading is converted to the map's bearing convention only in rotating modes;
        // otherwise -1.0 still enters the angle comparison.
        val deltaRotationBearing =
            if (isRotationalTrackingEnabled) {
                Utils.mapAngleFromSDKToMaplibre(currentLocation.heading)
            } else -1.0
        // Compares with the camera bearing saved at the last request. With the default threshold
        // of 10, a change of 15 degrees passes and 8 does not.
        val locationRotationAngleDifference =
            Utils.getAngleChangeInDegrees(
                previousBearing,
                deltaRotationBearing
            )
        val deltaRotationDistance =
            abs(locationRotationAngleDifference)
        val isLocationRotationExceedingDistanceFromCenter =
            deltaRotationDistance > getRotationalTrackingCameraAngleThreshold()

        // Rotate the camera only with a valid heading that changed enough
        val shouldCameraRotation = isRotationalTrackingEnabled
                && currentLocation.isHeadingValid
                && isLocationRotationExceedingDistanceFromCenter

        // Do not handle camera until these events are triggered
        val cameraRequestOperationIsReady = shouldCameraRotation
                || isAvatarExceedingDistanceFromCenter
                || getDidBottomMarginChange()
                || zoomTimestamp != null

        if (!cameraRequestOperationIsReady) {
            return null
        }

        // Records the camera's own bearing, not the requested one, so the next comparison is
        // against where the camera actually is.
        previousBearing = cameraPosition.bearing

        // Prepare camera update params
        val cameraUpdate = PTRCameraUpdate(
            target = computedLocationPositionLatLng
        )

        // Add rotational tracking if enabled
        if (shouldCameraRotation) {
            cameraUpdate.bearing = deltaRotationBearing
        }

        // Set update according to route tracking mode for position to focus
        if (isRoutePathTracking) {
            // Route modes let path tracking override tilt, padding and zoom in this same update.
            configureCameraUpdateForPathTracking(
                cameraUpdate,
                computedLocationPositionLatLng,
                currentLocation.heading,
                deltaRotationBearing
            )
        }

        // Saved here, so one margin change triggers only one request.
        previousBottomMargin = getBottomMargin()

        // The empty callback means nothing waits on tracking requests; cancellations from
        // updateCamera go nowhere.
        return PTRCameraUpdateRequest(cameraUpdate, CameraRequestType.Tracking, { })
    }

    /**
     * Euclidean distance between two screen points, in the points' own units.
     */
    fun PointF.distanceTo(other: PointF): Double {
        val dxSquared = (x.toDouble() - other.x).pow(2.0)
        return sqrt((y.toDouble() - other.y).pow(2.0) + dxSquared)
    }

    /**
     * Animates to a point with a bearing, at the default or the current zoom. Padding applies only
     * when supplied, and errors reach the caller as a PTRBaseError.
     */
    fun focusLocationWithOrientation(
        latitude: Double,
        longitude: Double,
        bearing: Double,
        shouldZoomToDefault: Boolean,
        padding: DoubleArray? = null,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        val currentZoomLevel = getCurrentZoomLevel()
        val zoom = if (shouldZoomToDefault) {
            getDefaultLocationZoomLevel()
        } else {
            currentZoomLevel
        }

        PTRCameraUpdate(
            bearing = bearing,
            target = LatLng(latitude, longitude),
            zoom = zoom
        ).also {
            padding?.let { safePadding ->
                it.padding = safePadding
            }
        }.let { cameraUpdate ->
            addCameraUpdateRequest(
                PTRCameraUpdateRequest(
                    cameraUpdate,
                    CameraRequestType.Animate,
                    { errorMessage ->
                        if (errorMessage != null) {
                            Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.MaplibreCameraError)
                            onComplete(PTRBaseError(ErrorCause.MaplibreCameraError))
                        } else {
                            onComplete(null)
                        }
                    }
                )
            )
        }
    }

    fun focusToStaticSourceWithOrientation(
        latitude0: Double,
        longitude0: Double,
        latitude1: Double,
        longitude1: Double,
        upcomingPortalStyleIdentifier: String,
        bearing: Double,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        // Frames the segment between the two points, then centres on the first. Callers off the UI
        // thread are re-posted to it, because views and the map style are read here.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                focusToStaticSourceWithOrientation(
                    latitude0,
                    longitude0,
                    latitude1,
                    longitude1,
                    upcomingPortalStyleIdentifier,
                    bearing,
                    onComplete
                )
            }
            return
        }

        val waypoints = listOf(
            LatLng(latitude0, longitude0),
            LatLng(latitude1, longitude1)
        )

        val bounds = LatLngBounds.fromLatLngs(waypoints)
        val wayFiningFooterView = mapFragment?.get()?.mapWidget?.get()?.mapWidgetBinding?.wayfindingView?.binding?.wayfindingFooterView
        val routeFooterViewHeight = wayFiningFooterView?.measuredHeight ?: 0
        val wayFiningCollapsedDirections = mapFragment?.get()?.mapWidget?.get()?.mapWidgetBinding?.wayfindingView?.binding?.wayfindingHeaderView?.binding?.collapsedDirections
        val routeHeaderViewHeight = wayFiningCollapsedDirections?.bottom ?: 0

        // Compute extra margins for the layouts when white-labeling
        val tenDpInPx = dpToPx(10)
        val isWhiteLabel =
            Pointr.getPointr()?.configurationManager?.globalConfiguration?.sdkConfiguration?.isWhiteLabel
        val brandView = mapFragment?.get()?.mapWidget?.get()?.mapWidgetBinding?.brandView
        val whiteLabelMargin = if (isWhiteLabel == true && brandView != null) {
            brandView.measuredHeight
        } else {
            tenDpInPx
        }

        val widgetConfiguration = mapFragment?.get()?.mapWidget?.get()?.widgetConfig

        // If an enabled header or footer has not been measured yet, waits for the next layout of
        // the wayfinding view, removes the listener so it fires once, and retries. Nothing is
        // queued meanwhile.
        if ((routeFooterViewHeight == 0 && widgetConfiguration?.isRouteFooterViewEnabled == true) ||
            (routeHeaderViewHeight == 0 && widgetConfiguration?.isRouteHeaderViewEnabled == true)
        ) {
            val mapWidgetBinding = mapFragment?.get()?.mapWidget?.get()?.mapWidgetBinding
            mapWidgetBinding?.wayfindingView?.addOnLayoutChangeListener(
                object :
                    View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        mapWidgetBinding?.wayfindingView?.removeOnLayoutChangeListener(
                            this
                        )
                        focusToStaticSourceWithOrientation(
                            latitude0,
                            longitude0,
                            latitude1,
                            longitude1,
                            upcomingPortalStyleIdentifier,
                            bearing,
                            onComplete
                        )
                    }
                }
            )
            return
        }

        val map = getMapLibreMap()?.get() ?: return
        // The portal image height is added to the top inset. It falls back to the selected-marker
        // image, then to 0.
        val bitmap = map.style?.getImage(upcomingPortalStyleIdentifier)
            ?: map.style?.getImage("image_selected_ptr")
        val portalMarkerHeightPadding = bitmap?.height ?: 0

        val routeFooterTextMinusPortalWidth =
            routeHeaderViewHeight + portalMarkerHeightPadding

        // Bounds fitting camera configuration
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngBounds(
            bounds,
            bearing,
            0.0,
            0,
            routeFooterTextMinusPortalWidth,
            0,
            routeFooterViewHeight + whiteLabelMargin
        )

        // A third of the space between header and footer becomes top padding, moving the focus
        // point down. Example: map height 2000, header 300 and footer 400 give 433.33.
        val cameraTopNavigationOffset = (map.height - (routeHeaderViewHeight + routeFooterViewHeight)) / 3.0

        // We get the computed zoom from the bounds to use it on the camera to target function
        val computedZoomLevel = cameraUpdate.getCameraPosition(map)?.let { cameraPosition ->

            // Keep the zoom above both the minimum zoom level and the building outline zoom level.
            val desiredZoomLevel = max(
                max(cameraPosition.zoom, getMinimumZoomLevel()),
                getBuildingZoomLevel() + 0.01
            )

            // Example zoom: a fit of 15.2 with minimum 14 and building zoom 16 gives 16.01. If
            // MapLibre cannot compute a position, the method returns without calling onComplete.
            PTRCameraUpdate(
                bearing,
                LatLng(latitude0, longitude0),
                tilt = getPathTrackingTiltAngleInDegrees(),
                desiredZoomLevel,
                doubleArrayOf(
                    0.0,
                    cameraTopNavigationOffset,
                    0.0,
                    0.0
                )

            )
        } ?: return

        addCameraUpdateRequest(
            PTRCameraUpdateRequest(
                computedZoomLevel,
                CameraRequestType.Animate,
                { errorMessage ->
                    if (errorMessage != null) {
                        Plog.e(ErrorCategory.MaplibreFailure, ErrorCause.MaplibreCameraError)
                        onComplete(PTRBaseError(ErrorCause.MaplibreCameraError))
                    } else {
                        onComplete(null)
                    }
                }
            )
        )
    }


    /**
     * Records a user zoom; the setter keeps it only in disconnected mode. There it triggers a
     * tracking request each tick and holds off path-tracking zoom for INTERACTION_TIMEOUT.
     */
    fun handleZoomChange() {
        zoomTimestamp = System.currentTimeMillis()
    }

    /**
     * Saves the tilt from the last finished request, or 0 if none, then queues an animated switch
     * to route tilt and zoom with no target.
     */
    fun handleWayfindingStarted() {
        tiltBeforeNavigation = lastCameraPosition?.tilt ?:0.0
        zoomTimestamp = null
        // Set up the camera for the routing
        val routeTrackingZoomLevel = getDefaultLocationZoomLevelForRoute()
        val tilt = getPathTrackingTiltAngleInDegrees()
        var cameraUpdate = PTRCameraUpdate(
            tilt = tilt,
            zoom = routeTrackingZoomLevel
        )

        addCameraUpdateRequest(
            PTRCameraUpdateRequest(
                cameraUpdate,
                CameraRequestType.Animate,
                { _ ->

                }
            )
        )
    }

    /**
     * Restores the saved tilt and zeroes the padding. The turn-back toast is dismissed at once,
     * before the queued animation runs.
     */
    fun handleWayfindingEnded() {
        var cameraUpdate = PTRCameraUpdate(
            tilt = tiltBeforeNavigation,
            padding = doubleArrayOf(0.0,0.0,0.0,0.0)
        )

        addCameraUpdateRequest(
            PTRCameraUpdateRequest(
                cameraUpdate,
                CameraRequestType.Animate,
                { _ ->

                }
            )
        )
        dismissTurnBackToastMessage()
    }


    /**
     * Plain MapLibre camera updates go through the same queue: isAnimated animates, otherwise the
     * camera moves instantly.
     */
    fun rotateToDirection(bearing: Double, isAnimated: Boolean, onComplete: (String?) -> Unit) {
        addCameraUpdateRequest(
            PTRCameraUpdateRequest(
                CameraUpdateFactory.bearingTo(bearing),
                if (isAnimated) CameraRequestType.Animate else CameraRequestType.Move,
                onComplete
            )
        )
    }

    fun setZoomLevel(zoomLevel: Double, isAnimated: Boolean, onComplete: (String?) -> Unit) {
        addCameraUpdateRequest(
            PTRCameraUpdateRequest(
                CameraUpdateFactory.zoomTo(zoomLevel),
                if (isAnimated) CameraRequestType.Animate else CameraRequestType.Move,
                onComplete
            )
        )
    }
}
