package com.brabevel.ui.map.views

import android.Manifest
import android.graphics.PointF
import android.os.Build
import android.view.View
import com.brabevel.core.configuration.GeofencingConfiguration
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLevelLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetMarkMyCarAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetPoiLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetSiteLocation
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.map.managers.PTRCameraManager
import com.brabevel.ui.map.managers.PTRSiteDataProvider
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.notificationDialog.MapWidgetNotificationDialogManager
import com.brabevel.ui.util.extensions.setAsShowApiError
import kotlinx.coroutines.Job
import org.maplibre.android.geometry.LatLng

class PTRMapWidgetFragment : PTRFragment() {

    private var ptrParamsForWidgetInstance: PTRParams? = null
    private var mapFragment: PTRMapFragment? = null
    private lateinit var ptrSiteDataProvider: PTRSiteDataProvider

    private var isNavigating: Boolean = false
    private var levelSelectorViewAutoCollapseJob: Job? = null

    companion object {
        /**
         * Reference to the last used instance's [ptrParamsForWidgetInstance]. We keep this
         * variable static to be able to control core start and stop across multiple widget
         * instances in the same app.
         */
        private var lastPtrParamsUsed: PTRParams? = null

        /**
         * Static variable to store whether Pointr core is started internally by a widget
         * fragment. Similar to [lastPtrParamsUsed] keeping track of instance start also needs
         * to be static.
         */
        private var isPointrCoreStartedInternally: Boolean = false
    }

    private val privacyPolicyLink: String
        get() = if (widgetConfig.isOnboardingEnabled == true) {
            widgetConfig.onBoardingConfiguration.privacyPolicyUrlString
        } else {
            userInterfaceConfiguration?.privacyPolicyUrl
                ?: "https://www.company.example/technology/privacy-and-security"
        }

    private fun getPoi(
        poiLocation: PTRMapWidgetPoiLocation,
        animationType: PTRMapAnimationType,
        onSuccess: (PTRBaseModel?) -> Unit,
        onFailure: (PTRBaseModel?) -> Unit
    ) {

        // A retry shows the POI's site with the same animation; it does not repeat the POI lookup.
        val retryLambda = {
            showSite(
                poiLocation.siteId,
                animationType,
                onFailure
            )
        }

        ptrSiteDataProvider.getPoi(
            poiLocation.identifier,
            poiLocation.poiId
        ) { site: Site?, poi: Poi?, error: PTRBaseError? ->
            when {
                // Order matters. A missing site wins over a missing POI, and a POI returned
                // together with an error is still a failure, so onSuccess only ever receives a
                // non-null POI.
                site == null -> {
                    // Wrap the cause of the fetch error, if any, in a retryable UI error.
                    handleFailure(PTRError.NoSite.apply {
                        // The cause from the fetch error is used when there is one; otherwise a
                        // generic cause for the stage is used.
                        this.ptrUIError = error?.let {
                            PTRUIError(it.cause).apply {
                                errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                                setAsShowApiError(SHOW_API_STAGES.Site, retryLambda)
                            }
                        } ?: PTRUIError(ErrorCause.CouldntFetchSite).apply {
                            errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                            setAsShowApiError(SHOW_API_STAGES.Site, retryLambda)
                        }
                    }, onFailure)
                }
                poi == null -> {
                    handleFailure(PTRError.NoPoi.apply {
                        this.ptrUIError = error?.let {
                            PTRUIError(it.cause).apply {
                                errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                                setAsShowApiError(SHOW_API_STAGES.Poi, retryLambda)
                            }
                        } ?: PTRUIError(ErrorCause.CouldntFetchPoi).apply {
                            errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                            setAsShowApiError(SHOW_API_STAGES.Poi, retryLambda)
                        }
                    }, onFailure)
                }
                error != null -> {
                    handleFailure(PTRError.NoPoi.apply {
                        this.ptrUIError = PTRUIError(error.cause).apply {
                            errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                            setAsShowApiError(SHOW_API_STAGES.Poi, retryLambda)
                        }
                    }, onFailure)
                }
                else -> {
                    onSuccess(poi)
                }
            }
        }
    }

    // region Location
    private fun focusOnCoordinateByExternalIdentifier(
        siteExternalIdentifier: String,
        buildingExternalIdentifier: String?,
        levelIndex: Int?,
        latitude: Double,
        longitude: Double,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((PTRBaseModel?) -> Unit)? = {}
    ) {
        // True marks these identifiers as external, so the site id takes the external branch of
        // focusOnCoordinate.
        val siteId = PTRIdentifier(siteExternalIdentifier, true)
        val buildingId =
            buildingExternalIdentifier?.let { PTRIdentifier(buildingExternalIdentifier, true) }

        focusOnCoordinate(siteId, buildingId, levelIndex, latitude, longitude, animationType, onComplete)
    }

    private fun focusOnCoordinate(
        siteId: PTRIdentifier,
        buildingId: PTRIdentifier?,
        levelIndex: Int?,
        latitude: Double,
        longitude: Double,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((PTRBaseModel?) -> Unit)? = {}
    ) {
        Plog.v("focusOnCoordinate with ${if (siteId.isExternal) "external" else "internal"} identifiers - site: ${siteId.identifier}, lat: $latitude, lng: $longitude")

        // A retry repeats the whole call with the same arguments, including the same onComplete.
        val retryLambda = { focusOnCoordinate(siteId, buildingId, levelIndex, latitude, longitude, animationType, onComplete) }

        var siteInternalIdentifier = siteId.identifier

        if (siteId.isExternal) {
            // External identifiers are reported as the zero UUID.
            siteInternalIdentifier = "00000000-0000-0000-0000-000000000000"
        }

        // The metric is emitted before any data is fetched, so failed lookups are counted as
        // started wayfinding too.
        advertise {
            WayfindingStarted(
                Pair(MetricKeys.SITE_ID, siteInternalIdentifier),
                Pair(MetricKeys.WAYFINDING_TYPE, WayfindingTypes.COORDINATES)
            )
        }

        // A level lookup needs both a building and a level index. If either is null, the focus
        // falls back to the whole site.
        if (buildingId != null && levelIndex != null) {
            Plog.v("Focusing on level-specific coordinate")

            ptrSiteDataProvider.getLevel(
                siteId,
                buildingId,
                levelIndex
            ) { level: Level?, error: PTRBaseError? ->
                when {
                    // A missing level is checked before the error, so a null level with no error
                    // still reports a failure, using the generic level cause.
                    level == null -> {
                        Plog.v("Couldn't find level with site id: ${siteId.identifier}")
                        handleFailure(PTRError.NoSite.apply {
                            this.ptrUIError = error?.let {
                                PTRUIError(it.cause).apply {
                                    setAsShowApiError(SHOW_API_STAGES.Level, retryLambda)
                                }
                            } ?: PTRUIError(ErrorCause.CouldntFetchLevel).apply {
                                setAsShowApiError(SHOW_API_STAGES.Level, retryLambda)
                            }
                        }, onComplete)
                    }

                    error != null -> {
                        handleFailure(PTRError.NoSite.apply {
                            this.ptrUIError = PTRUIError(error.cause).apply {
                                setAsShowApiError(SHOW_API_STAGES.Level, retryLambda)
                            }
                        }, onComplete)
                    }

                    else -> {
                        // The site is shown first, and the camera moves to the coordinate only in
                        // its completion. Otherwise the focus could run against a map that has not
                        // yet switched to this site.
                        showSite(
                            siteId,
                            PTRMapWidgetSiteLocation(siteId),
                            animationType,
                            onComplete
                        ) {
                            mapFragment?.focusOnCoordinate(
                                level,
                                latitude,
                                longitude,
                                animationType
                            ) {
                                onComplete?.invoke(level)
                            }
                        }
                    }
                }
            }
        } else {
            Plog.v("Focusing on site-level coordinate")

            ptrSiteDataProvider.getSite(
                siteId
            ) { site: Site?, error: PTRBaseError? ->
                when {
                    site == null -> {
                        handleFailure(PTRError.NoSite.apply {
                            this.ptrUIError = error?.let {
                                PTRUIError(it.cause).apply {
                                    setAsShowApiError(SHOW_API_STAGES.Site, retryLambda)
                                }
                            } ?: PTRUIError(ErrorCause.CouldntFetchSite).apply {
                                setAsShowApiError(SHOW_API_STAGES.Site, retryLambda)
                            }
                        }, onComplete)
                    }

                    error != null -> {
                        handleFailure(PTRError.NoSite.apply {
                            this.ptrUIError = PTRUIError(error.cause).apply {
                                setAsShowApiError(SHOW_API_STAGES.Site, retryLambda)
                            }
                        }, onComplete)
                    }

                    else -> {
                        showSite(siteId, PTRMapWidgetSiteLocation(siteId), animationType, onComplete) {
                            mapFragment?.focusOnCoordinate(
                                site,
                                latitude,
                                longitude,
                                animationType
                            ) {
                                onComplete?.invoke(site)
                            }
                        }
                    }
                }
            }
        }
    }
    // endregion Location

    // region state management
    private fun checkPointrCore() {
        // Dialogs are reset even when the core is left running.
        MapWidgetNotificationDialogManager.resetAllDialogs()
        // Reference identity, not equality, decides ownership. If another widget instance has
        // since stored a different params object in the shared slot, this instance must leave the
        // core running for it.
        if (ptrParamsForWidgetInstance !== lastPtrParamsUsed) {
            Plog.i("PTRParams were changed, not stopping Pointr core.")
            return
        }

        // The camera manager is stopped for the owning instance even when the core was started
        // outside the widget.
        PTRCameraManager.stop()
        if (isPointrCoreStartedInternally) {
            Plog.v("Pointr core is started internally, stopping it now.")
            pointr?.stop()

            // The state is read again after stop(). Anything other than OFF is only logged, never
            // retried.
            val updatedState = pointr?.state
            if (updatedState != Pointr.State.OFF) {
                Plog.w("Pointr core is not stopped properly, you may need to call Pointr.stop() explicitly.")
            }
        } else {
            Plog.v("Pointr core is not started internally, no need to stop it.")
        }
    }
    // endregion state management

    // region view management
    private fun dismissToastMessagesForStaticWayfinding() {
        toastMessageEventsHandler?.toastMessages?.forEach { model ->
            if (!model.availableDuringStaticWayfinding) {
                dismissToastMessage(model)
            }
        }
        // The toast currently on screen is dismissed even if it is marked as available during
        // static wayfinding.
        toastMessageEventsHandler?.currentDisplayedToastMessage?.let { model ->
            dismissToastMessage(model)
        }
    }

    private fun dismissCloudViewAnimated() {
        mapWidgetBinding?.cloudView?.let { view ->
            if (widgetConfig.animationType != PTRMapAnimationType.flyOver) {
                view.visibility = View.GONE
                return
            }

            // The view is made visible and fully opaque before fading, so every call starts the
            // fade from alpha 1.
            view.visibility = View.VISIBLE
            view.alpha = 1f

            // The duration is in seconds and the animator takes milliseconds. For example, 3
            // becomes 3000.
            view.animate()
                ?.alpha(0f)
                ?.setDuration(PTRMapFragment.flyOverAnimationDurationInSeconds.toLong() * 1000)
                ?.start()
        }
    }

    private fun cancelAutoCollapseTimer() {
        // Cleared after cancel so that a null job means no timer is pending.
        levelSelectorViewAutoCollapseJob?.cancel()
        levelSelectorViewAutoCollapseJob = null
    }

    private fun calculateLastScreenPosition(): PointF? {
        lastCalculatedPosition?.let { calculatedPosition ->
            mapFragment?.mapLibreMap?.get()?.let { mapLibreMap ->
                val level = mapFragment?.level
                // A stored position with no level is drawn on any level. One with a level must
                // match the level currently shown.
                if (calculatedPosition.level != null && calculatedPosition.level != level) {
                    return null
                }

                val mapProjection = mapLibreMap.getProjection()
                // Positions outside the visible region give null, so nothing is anchored to an
                // off-screen point.
                if (!mapProjection.getVisibleRegion().latLngBounds.contains(
                        LatLng(
                            calculatedPosition.lat,
                            calculatedPosition.lon
                        )
                    )
                ) {
                    return null
                }

                return mapProjection.toScreenLocation(
                    LatLng(
                        calculatedPosition.lat,
                        calculatedPosition.lon
                    )
                )
            }
        }
        // Also null when there is no stored position or the map is not ready.
        return null
    }
    // endregion view management

    // region marker
    private fun getLocationForCarAction(action: PTRMapWidgetMarkMyCarAction): PTRMapWidgetLocation? {
        // A stored car position takes precedence over the action's own locations. Identifiers from
        // it are internal ids.
        Pointr.getPointr()?.myCarFeature?.let { myCarFeature ->
            if (myCarFeature.position.levelIndex != PositioningTypes.INVALID_INTEGER) {
                return PTRMapWidgetLevelLocation(
                    PTRIdentifier(myCarFeature.position.siteIdentifier, false),
                    PTRIdentifier(myCarFeature.position.buildingIdentifier, false),
                    myCarFeature.position.levelIndex
                )
            }
            return PTRMapWidgetSiteLocation(
                PTRIdentifier(myCarFeature.position.siteIdentifier, false)
            )
        }

        // Used only when no car feature exists; the level wins over the site, and the result is
        // null if the action has neither.
        return action.level ?: action.site
    }
    // endregion marker

    private val geofenceConfiguration: GeofencingConfiguration?
        get() {
            return Pointr.getPointr()?.configurationManager?.globalConfiguration?.geofencingConfiguration
        }

    private val shouldHideSearchFragment: Boolean
        get() {
            // Hide search view if navigating or any highlighted markers.

            if (isNavigating || (mapFragment?.highlightedFeatures?.isNotEmpty() == true)) {
                return true
            }
            return false
        }

    private val quickAccessTiltAngleInDegrees: Double get() {
        // Falls back to 45 degrees when the UI configuration or its value is absent.
        return userInterfaceConfiguration?.quickAccessTiltAngle ?: 45.0
    }
    private val obLogoUrl: String? get() {
        return userInterfaceConfiguration?.appLogoUrl
    }

    /**
     * Rebuilt on every read. The list is empty when the core or its permission manager is
     * unavailable.
     */
    private val necessaryPermissionList: List<String>
        get() {
            val permissionList: MutableList<String> = ArrayList()

            pointr?.getPermissionManager()?.let {
                if (!it.hasLocationPermissionWhileInUse) {
                    permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // On Android 12 and later, both Bluetooth permissions are requested together
                    // if either one is missing.
                    if (!it.hasBluetoothPermission || !it.hasBluetoothConnectPermission) {
                        permissionList.add(Manifest.permission.BLUETOOTH_SCAN)
                        permissionList.add(Manifest.permission.BLUETOOTH_CONNECT)
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Notifications are requested only on Android 13 and later, only if not asked
                    // before, and only when geofence notifications are enabled. A null core gives
                    // no request, because null is not equal to false.
                    if (pointr?.notificationPermissionAsked == false && isGeofenceNotificationsEnabled() && !it.hasNotificationPermission) {
                        permissionList.add(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }
            return permissionList
        }
}
