package com.brabevel.ui.map.views

import android.graphics.PointF
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetAction
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.wayfinding.session.RouteSessionState
import com.brabevel.ui.map.handlers.ExitButtonEventsHandler
import com.brabevel.ui.map.helpers.PTRHandler
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.helpers.extensions.bleOffToastMessageModel
import com.brabevel.ui.map.managers.PTRSiteDataProvider
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.ui.map.models.events_listeners.NavigationEventsListener
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener
import com.brabevel.ui.map.models.events_listeners.ToastMessageEventsListener
import com.brabevel.ui.map.views.helper_views.PTRDialog
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.util.extensions.zoomLevelForBuilding

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class PTRMapWidgetFragment() : PTRFragment() {

    lateinit var action: PTRMapWidgetAction

    internal var coordinator: MapWidgetCoordinator? = null

    internal var dialog: PTRDialog? = null

    private var isNavigating = false

    var mapFragment: PTRMapFragment? = null

    internal val determiningLocationDialogId: String

    internal val componentsShownTaskHandler: PendingTasksHandler

    val exitButtonEventsHandler: ExitButtonEventsHandler by PTRHandler()

    val infoButtonEventsHandler: InfoButtonEventsListener by PTRHandler()

    internal val executor: PointrExecutor

    private var ptrSiteDataProvider: PTRSiteDataProvider

    private var isCalculatingNavigation: AtomicBoolean

    /**
     * Unlike endNavigation, this leaves isCalculatingNavigation, the route session and the current
     * route untouched and sends no navigation-ended event.
     */
    internal fun cancelRouteCalculation() {
        advertise {
            (it as? PoiDetailsEventsListener)?.setLoading(mapWidgetBinding?.poiDetailsView!!, false)
        }
        ptrSiteDataProvider.cancelCurrentRouteCalculation()
        isNavigating = false
        poiDetailsViewModel.cancelRouteCalculation()
        routeSummaryRefactoredViewModel.clearRoute()
        markMyCarViewModel.cancelRouteCalculation()
    }

    internal fun checkBluetoothAvailability() {
        // requireContext throws once the fragment is detached, so the check stops here instead.
        if (!isAdded) return
        val context = requireContext()
        // The toast's retry action runs this check again.
        val bleToast = context.bleOffToastMessageModel({ checkBluetoothAvailability() }, this)
        // Bluetooth is usable when it is on, or when BLE scanning stays available with location services on
        if (pointr?.permissionManager?.hasBluetoothPermission == true &&
            (pointr?.permissionManager?.isBluetoothServicesEnabled == true ||
                (pointr?.permissionManager?.isLocationServicesEnabled == true &&
                    pointr?.permissionManager?.isBleScanAlwaysEnabled == true))
        ) {
            dismissToastMessage(bleToast)
        } else {
            queueToastMessageModel(bleToast)
        }
    }

    internal fun dismissToastMessage(toastMessageModel: ToastMessageModel) {
        // Re-posts itself onto the UI thread, so listeners are only ever told to dismiss a toast
        // from the UI thread.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { dismissToastMessage(toastMessageModel) }
            return
        }
        advertise {
            (it as? ToastMessageEventsListener)?.dismissToastMessage(toastMessageModel)
        }
    }

    internal fun endNavigation() {
        ptrSiteDataProvider.cancelCurrentRouteCalculation()
        mapWidgetBinding?.wayfindingView?.hide()
        // Listeners hear onNavigationEnded only if navigation was active. isNavigating is cleared
        // afterwards, so a second call sends no second event.
        if (isNavigating) {
            advertise {
                (it as? NavigationEventsListener)?.onNavigationEnded()
            }
        }
        isNavigating = false
        isCalculatingNavigation.set(false)
        poiDetailsViewModel.cancelRouteCalculation()
        routeSummaryRefactoredViewModel.clearRoute()
        markMyCarViewModel.cancelRouteCalculation()
        mapFragment?.currentRouteSession?.let { currentRouteSession ->
            if (currentRouteSession.state != RouteSessionState.Arrived) {
                Plog.v("Aborting route session while in progress: $wayfindingProgress")
                currentRouteSession.abort(wayfindingProgress)
            }
        }
        // With the session cleared, a later call to endNavigation finds nothing left to abort.
        mapFragment?.currentRouteSession = null
        mapFragment?.currentRoute = null
    }

    internal fun focusMapOnPoi(
        poiDetailsModel: PoiDetailsModel,
        zoomToDefault: Boolean,
        padding: DoubleArray,
        onComplete: ((PTRBaseError?) -> Unit)?
    ) {
        // Zoom only changes if the map is zoomed out past the default. At zoom 19 with a default
        // of 18, the camera keeps zoom 19. Without a map the zoom counts as 0.0, so the
        // zoomToDefault flag decides alone.
        val currentZoom = mapFragment?.mapLibreMap?.get()?.cameraPosition?.zoom ?: 0.0
        val defaultZoom = mapFragment?.defaultLocationZoomLevel ?: 18.0
        focusMapOnPosition(
            poiDetailsModel.poi.position,
            zoomToDefault && currentZoom < defaultZoom,
            padding,
            onComplete
        )
    }

    internal fun focusMapOnPoiWithTiltedMap(poi: Poi, onComplete: ((PTRBaseError?) -> Unit)?) {
        mapFragment?.trackingModeWorker?.handleMapScroll()
        val level = poi.position.level
        // Each missing prerequisite is logged and reported through onComplete, and the camera
        // stays where it is.
        if (level == null) {
            val cause = ErrorCause.NoLevelForPosition
            Plog.e(ErrorCategory.ConfigurationErrors, cause)
            onComplete?.invoke(PTRBaseError(cause))
            return
        }
        val building = poi.position.building
        if (building == null) {
            val cause = ErrorCause.NoBuildingForPosition
            Plog.e(ErrorCategory.ConfigurationErrors, cause)
            onComplete?.invoke(PTRBaseError(cause))
            return
        }
        val map = mapFragment?.mapLibreMap?.get()
        if (map == null) {
            // Without the map no building zoom level can be derived, so it is reported that way.
            val cause = ErrorCause.NoBuildingZoomLevel
            Plog.e(ErrorCategory.ConfigurationErrors, cause, null, building.identifier)
            onComplete?.invoke(PTRBaseError(cause))
            return
        }
        val zoom = map.zoomLevelForBuilding(building)
        if (level != mapFragment?.mapDataWorker?.level) {
            // Switch to the POI's level first, then focus on it
            mapFragment?.mapDataWorker?.show(
                level,
                true,
                animationType = PTRMapAnimationType.none,
                tilt = quickAccessTiltAngleInDegrees,
                animated = false
            ) { error ->
                mapFragment?.mapEventsWorker?.onMapDidChangeLevel(level, false)
                if (error != null) {
                    onComplete?.invoke(error)
                } else {
                    mapFragment?.focus(
                        poi.position.lat,
                        poi.position.lon,
                        tilt = quickAccessTiltAngleInDegrees,
                        zoom = zoom,
                        padding = DoubleArray(4),
                        animated = false,
                        onComplete = onComplete ?: {}
                    )
                }
            }
            return
        }
        mapFragment?.focus(
            poi.position.lat,
            poi.position.lon,
            tilt = quickAccessTiltAngleInDegrees,
            zoom = zoom,
            padding = DoubleArray(4),
            animated = false,
            onComplete = onComplete ?: {}
        )
    }

    internal fun focusMapOnPosition(
        position: Position,
        zoomToDefault: Boolean,
        padding: DoubleArray,
        onComplete: ((PTRBaseError?) -> Unit)?
    ) {
        val positionLevel = position.level
        val selectedLevel = levelSelectorViewModel.levelSelectorState.value.models.firstOrNull { it.isSelected }?.level
        // A position without a level is animated to on the level already shown. The comparison
        // uses the level marked selected in the level selector.
        if (positionLevel != selectedLevel && positionLevel != null) {
            // Show the position's level before animating to it
            mapFragment?.show(positionLevel, false) {
                mapFragment?.animateMapViewToPosition(position, zoomToDefault, padding, onComplete ?: {})
                // The camera animation starts before listeners hear of the level change.
                mapFragment?.mapEventsWorker?.onMapDidChangeLevel(positionLevel, false)
            }
        } else {
            mapFragment?.animateMapViewToPosition(position, zoomToDefault, padding, onComplete ?: {})
        }
    }

    internal fun focusOnCoordinateByInternalIdentifier(
        siteInternalIdentifier: String,
        buildingInternalIdentifier: String?,
        levelIndex: Int?,
        latitude: Double,
        longitude: Double,
        animationType: PTRMapAnimationType,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        focusOnCoordinate(
            PTRIdentifier(siteInternalIdentifier, false),
            buildingInternalIdentifier?.let { PTRIdentifier(it, false) },
            levelIndex,
            latitude,
            longitude,
            animationType,
            onComplete
        )
    }

    internal val appTitle: String
        get() {
            // Onboarding counts only when explicitly true. Otherwise the site client name is used,
            // or an empty string when none is available.
            if (widgetConfig.isOnboardingEnabled == true) {
                return widgetConfig.onBoardingConfiguration.appTitle
            }
            return pointr?.siteManager?.clientName ?: ""
        }

    val building: Building?
        get() = mapFragment?.building

    val lastCalculatedPosition: CalculatedPosition?
        get() = mapFragment?.locationWorker?.lastCalculatedPosition

    val lastScreenPosition: PointF?
        get() {
            if (PointrExecutor.isUiThread()) {
                return calculateLastScreenPosition()
            }
            // Off the UI thread the position is computed on the UI thread and this caller waits up
            // to 5 seconds; a timeout, interruption or failure in the task is logged and yields
            // null. On the UI thread it is computed directly, because waiting there would block
            // the task it waits for.
            val task = FutureTask(Callable { calculateLastScreenPosition() })
            executor.runOnUiThread(task)
            return try {
                task.get(5L, TimeUnit.SECONDS)
            } catch (e: Exception) {
                Plog.e("Error getting blue dot screen position: $e")
                null
            }
        }

    val level: Level?
        get() = mapFragment?.level
}
