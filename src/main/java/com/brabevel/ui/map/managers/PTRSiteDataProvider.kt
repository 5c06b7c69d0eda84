/*
 * Supplies the map widget with sites, buildings, levels, POI categories, routes and route
 * sessions, doing the waiting work as coroutines on a private single-thread dispatcher. Route,
 * route-session, POI and POI-category requests share currentRouteJob, so starting any of them
 * cancels the one still running. Before routing, preconditionsForRoute checks sites, permissions,
 * positioning configuration and path manager readiness. It waits, with timeouts, for position,
 * indoor position and wayfinding data through listeners that resume a suspended coroutine. Results
 * return through onComplete callbacks, and onDestroy must be the last call because it cancels the
 * scope and closes the dispatcher.
 */
package com.brabevel.ui.map.managers

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.session.RouteSession
import com.brabevel.ui.map.models.PTRMapWayfindingMode
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

internal class PTRSiteDataProvider {

    /**
     * Backed by one thread, so every coroutine launched here runs on that thread. The thread is
     * released only when onDestroy closes this dispatcher.
     */
    private val coroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * SupervisorJob keeps one failed or cancelled child from cancelling the scope or later
     * launches.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatcher)

    /**
     * Re-fetched on every access, and every use is null-safe because getPointr may return null.
     */
    internal val pointr get() = Pointr.getPointr()
    private val userInterfaceConfiguration get() = pointr?.configurationManager?.globalConfiguration?.userInterfaceConfiguration

    /**
     * Thresholds are in seconds and are read from configuration on each access. Callers multiply
     * them by 1000 for withTimeoutOrNull, so the default 5 becomes 5000 ms.
     */
    private val positionWaitThresholdInSeconds get() = userInterfaceConfiguration?.mapWidgetPositionDataTimeout?.toLong() ?: 5L // 5 seconds
    private val mapWidgetWayfindingWaitForIndoorPositionTime get() = userInterfaceConfiguration?.mapWidgetWayfindingWaitForIndoorPositionTime?.toLong() ?: 5L // 5 seconds
    private val poiDataWaitThresholdInSeconds get() = userInterfaceConfiguration?.mapWidgetPoiDataTimeout?.toLong() ?: 30L // 30 seconds
    private val pathManagerReadyWaitThresholdInSeconds get() = userInterfaceConfiguration?.mapWidgetWayfindingDataTimeout?.toLong() ?: 30L // 30 seconds

    /**
     * Two-endpoint check: returns null when both ends share a site and the path manager is ready,
     * otherwise the first failing check's error. It does no permission or current-position checks,
     * since both ends are given as arguments.
     */
    private suspend fun preconditionsForRoute(from: PositionAware, to: PositionAware): PTRBaseError? {
        // Wayfinding is only possible on same site.
        val nonNullSite = to.position.site
        if (nonNullSite == null) {
            val errorCause = ErrorCause.NoSiteForPosition
            Plog.e("Wayfinding only works within a site. Destination has no site: $to")
            return PTRBaseError(errorCause)
        }

        val originSite = from.position.site
        if (originSite == null) {
            val errorCause = ErrorCause.NoSiteForPosition
            Plog.e("Wayfinding only works within a site. Origin has no site: $from")
            return PTRBaseError(errorCause)
        }

        // Sites are compared by identifier, and names are used only in the log.
        if (originSite.identifier != nonNullSite.identifier) {
            val errorCause = ErrorCause.WayFindingOnlyWorksOnSite
            Plog.e("Wayfinding only works within the same site. Origin site: '${originSite.name}', Destination site: '${nonNullSite.name}'")
            return PTRBaseError(errorCause)
        }

        // Wait for path manager to be ready before calculating route.
        val isPathManagerReady = waitForPathManagerToBeReady(nonNullSite)
        // Readiness can only be false here after the full pathManagerReadyWaitThresholdInSeconds
        // wait, 30 s by default.
        if (!isPathManagerReady) {
            Plog.e("Wayfinding manager is not ready for site: ${nonNullSite.name}.")
            return PTRBaseError(ErrorCause.PathManagerNotReady)
        }

        return null
    }

    /**
     * Returns at once if the manager is already ready for the site. Otherwise it suspends until
     * the listener resumes the continuation or the threshold passes, for example 30 s → 30000 ms.
     */
    internal suspend fun waitForPathManagerToBeReady(
        nonNullSite: Site,
        waitThresholdInSeconds: Long = pathManagerReadyWaitThresholdInSeconds,
    ): Boolean {
        val pathManager = pointr?.wayfindingManager
        if (pathManager?.isReadyForSite(nonNullSite) == true) {
            return true
        }

        // Waiting for path manager to be ready
        val waitForData = AtomicBoolean(false)
        // withTimeoutOrNull yields null on timeout, and the elvis then asks the manager once more,
        // so readiness reached at the deadline still counts as true.
        return withTimeoutOrNull(waitThresholdInSeconds * 1000) {
            suspendCancellableCoroutine<Boolean> { continuation ->
                val listener = WayfindingReadyListener(nonNullSite, continuation, waitForData, this@PTRSiteDataProvider)
                // The cancellation handler is attached before the listener is added. A timeout
                // cancels this coroutine, and the handler receives the listener to detach it.
                continuation.invokeOnCancellation(RemoveWayfindingListener(this@PTRSiteDataProvider, listener))
                pointr?.wayfindingManager?.addListener(listener)
            }
        } ?: (pointr?.wayfindingManager?.isReadyForSite(nonNullSite) == true)
    }

    /**
     * An empty category string fails at once on the calling thread, before any job is cancelled or
     * launched.
     */
    internal fun getPoiCategory(
        site: Site,
        poiCategoryString: String,
        onComplete: (Site?, PoiCategory?, PTRBaseError?) -> Unit
    ) {
        if (poiCategoryString.isEmpty()) {
            val errorCategory = ErrorCategory.DataLoadingErrors
            val errorCause = ErrorCause.CouldntFetchCategory
            Plog.e(errorCategory, errorCause, null, poiCategoryString)
            onComplete(site, null, PTRBaseError(errorCause))
            return
        }

        // Replaces whatever route or POI work is running, because all these requests share one job
        // slot.
        currentRouteJob?.cancel()
        currentRouteJob = coroutineScope.launch {
            // The Boolean result is not checked, so the category lookup runs after data arrives or
            // after poiDataWaitThresholdInSeconds, whichever comes first.
            waitForSiteData(site)

            // Wait for site position before loading POI data.
            // The position is used to sort the pois according to user location.
            val currentPosition = waitForPositionOnSite(site)
            // A missing position only affects sorting, so it is logged as a warning and the lookup
            // continues.
            if (!currentPosition) {
                Plog.w("Could not get user location, will not sort the pois according to user location.")
            }

            // Takes the first category whose originalName matches ignoring case, so "Food" matches
            // "food". A null poiManager ends as "not found".
            val poiCategory = pointr?.poiManager?.categories?.firstOrNull {
                it.originalName.equals(poiCategoryString, true)
            }

            if (poiCategory != null) {
                onComplete(site, poiCategory, null)
            } else {
                val errorCategory = ErrorCategory.DataLoadingErrors
                val errorCause = ErrorCause.CouldntFetchCategory
                Plog.e(errorCategory, errorCause, null, poiCategoryString)
                onComplete(site, null, PTRBaseError(errorCause))
            }
        }
    }

    /**
     * Shared by both getPoiCategory paths, getPoi, both getRoute overloads and getRouteSession,
     * and cleared only by cancelCurrentRouteCalculation.
     */
    private var currentRouteJob: Job? = null

    /**
     * Fast path: a valid INDOOR position returns true without waiting. Otherwise it waits up to
     * the threshold (5 s → 5000 ms by default) for the listener's verdict.
     */
    internal suspend fun waitForIndoorLocation(
        waitThresholdInSeconds: Long = mapWidgetWayfindingWaitForIndoorPositionTime,
    ): Boolean {
        if (currentPosition?.isValid() == true) {
            if (currentPosition?.type == CalculatedPosition.PositionType.INDOOR) {
                return true
            }
        }

        val waitForData = AtomicBoolean(false)
        val didNotTimeOut = withTimeoutOrNull(waitThresholdInSeconds * 1000) {
            suspendCancellableCoroutine<Boolean> { continuation ->
                val listener = IndoorLocationListener(continuation, waitForData, this@PTRSiteDataProvider)
                continuation.invokeOnCancellation(RemoveIndoorListener(this@PTRSiteDataProvider, listener))
                pointr?.positioningManager?.addListener(listener)
            }
        }
        // A non-null value means the listener resumed before the deadline, and its verdict is
        // returned unchanged without the final re-check.
        if (didNotTimeOut != null) return didNotTimeOut

        // Last check at the end. If position info has arrived and it is indoor then position is valid.
        if (currentPosition?.isValid() == true) {
            if (currentPosition?.type == CalculatedPosition.PositionType.INDOOR) {
                return true
            }
        }

        return false
    }

    /**
     * Checks run in order: destination site, permissions, positioning config, on-site position,
     * path manager, indoor rule, then current position validity and site match. The first failure
     * is returned, or null if all pass.
     */
    private suspend fun preconditionsForRoute(positionAware: PositionAware, shouldWaitForIndoor: Boolean = false): PTRBaseError? {
        // Need to have a position with a site.
        val nonNullSite = positionAware.position.site
        if (nonNullSite == null) {
            val errorCause = ErrorCause.NoSiteForPosition
            Plog.e("Wayfinding only works within a site. Destination has no site: $positionAware")
            return PTRBaseError(errorCause)
        }

        // Despite the name, this holds the permission or service error, and null means the checks
        // passed.
        val permissionAreOk = checkPermissionsAndServices(nonNullSite)
        if (permissionAreOk != null) {
            return permissionAreOk
        }

        // Positioning is enabled for site, or not. If not, wayfinding is not possible.
        val isPositioningEnabled = isPositioningEnabled(nonNullSite)
        // Skipping this check would make the following position wait always time out for sites
        // with positioning turned off in configuration.
        if (!isPositioningEnabled) {
            Plog.e("Positioning is not enabled for site: ${nonNullSite.name}")
            return PTRBaseError(ErrorCause.NoPosition)
        }

        // Wait for site position.
        val isPositionAware = waitForPositionOnSite(nonNullSite)
        // If position is not on site and indoor waiting is not requested,
        // wayfinding is not possible.
        if (!isPositionAware && !shouldWaitForIndoor) {
            // With shouldWaitForIndoor true, an off-site position is tolerated here and judged
            // later by the site-identifier branches below.
            Plog.e("Wayfinding only works within a site. Current position site identifier does not match destination site identifier.")
            return PTRBaseError(ErrorCause.WayFindingOnlyWorksOnSite)
        }

        // Wait for path manager to be ready before calculating route.
        val isPathManagerReady = waitForPathManagerToBeReady(nonNullSite)

        // The Boolean result is ignored. The call acts as a bounded wait so the currentPosition
        // read next has a chance to be indoor.
        waitForIndoorLocation()
        val isPositionIndoor = currentPosition?.type == CalculatedPosition.PositionType.INDOOR
        Plog.v("isIndoor: $isPositionIndoor")
        // Applies only when the user is already on the destination site. For example, an on-site
        // outdoor position with mode 2 fails with NoIndoorPosition, while mode 1 lets it through.
        if (currentPosition?.siteIdentifier == nonNullSite.identifier && !isPositionIndoor && getWayfindingMode(nonNullSite) != 1) {
            Plog.e("Only indoor navigation is allowed for site: ${nonNullSite.name}.")
            return PTRBaseError(ErrorCause.NoIndoorPosition)
        }

        // Validate the current position.
        val curPosition = currentPosition
        // Branch order matters: null and invalid positions are rejected first, and path manager
        // readiness only decides the result when both site identifiers match.
        return if (curPosition == null) {
            Plog.e("Current calculated position is null.")
            PTRBaseError(ErrorCause.NoPosition)
        } else if (!curPosition.isValid()) {
            Plog.e("Current calculated position is not valid.")
            PTRBaseError(ErrorCause.NoPosition)
        } else if (positionAware.position.siteIdentifier == curPosition.siteIdentifier && curPosition.siteIdentifier != "00000000-0000-0000-0000-000000000000") {
            // Wayfinding is only possible on same site.
            if (isPathManagerReady) {
                null
            } else {
                Plog.e("Wayfinding manager is not ready for site: ${nonNullSite.name}.")
                PTRBaseError(ErrorCause.PathManagerNotReady)
            }
        } else if (curPosition.siteIdentifier == "00000000-0000-0000-0000-000000000000") {
            Plog.e("Current calculated position has no valid site identifier. Wayfinding only works within site.")
            PTRBaseError(ErrorCause.WayFindingOnlyWorksOnSite)
        } else {
            Plog.e("PositionAware site identifier does not match current position site identifier. Wayfinding only works within site.")
            PTRBaseError(ErrorCause.WayFindingOnlyWorksOnSite)
        }
    }

    /**
     * Falls back to 1 when the site has no configuration or no wayfinding mode.
     */
    @PTRMapWayfindingMode
    private fun getWayfindingMode(site: Site): Int {
        return Pointr.getPointr()?.configurationManager?.getSiteConfiguration(site.identifier)?.wayfindingConfiguration?.wayfindingMode
            ?: 1
    }

    /**
     * Returns null when routing may proceed. Checks run in order: precise accuracy, location
     * permission, location services, then Bluetooth when the mode is not 1.
     */
    private fun checkPermissionsAndServices(site: Site): PTRBaseError? {
        // When positioning is disabled for the widget, every permission and service check is
        // skipped and success is reported.
        if (PTRMapWidgetFragment.isPositioningDisabled) {
            return null
        }

        // Without a permission manager nothing can be verified, so this reports NoPosition.
        val permissionManager = Pointr.getPointr()?.permissionManager ?: return PTRBaseError(ErrorCause.NoPosition)
        return when {
            // Only approximate location, without while-in-use permission, is reported as an
            // accuracy problem before the general permission check.
            permissionManager.hasLocationPermissionNotPrecise && !permissionManager.hasLocationPermissionWhileInUse -> {
                val errorCause = ErrorCause.AccuracyAuthorizationNotGranted
                PTRBaseError(errorCause)
            }
            !permissionManager.hasLocationPermissionAlwaysOrWhileInUse -> {
                val errorCause = ErrorCause.LocationPermissionsNotGranted
                PTRBaseError(errorCause)
            }
            !permissionManager.isLocationServicesEnabled() -> {
                val errorCause = ErrorCause.LocationServicesNotEnabled
                PTRBaseError(errorCause)
            }
            // Mode 1 needs no Bluetooth, so location checks alone suffice.
            getWayfindingMode(site) == 1 -> {
                null
            }
            else -> {
                Plog.i("Only indoor navigation is allowed for site: ${site.name}.")

                // Bluetooth is only checked when BLE scanning is not always enabled.
                if (!permissionManager.isBleScanAlwaysEnabled()) {
                    // The Bluetooth permission is checked before the Bluetooth service, so a
                    // missing permission is the reported cause even when Bluetooth is also off.
                    when {
                        !permissionManager.hasBluetoothPermission -> {
                            Plog.e("Wayfinding cannot be started because Bluetooth permission is not granted.")
                            PTRBaseError(ErrorCause.BluetoothPermissionsNotGranted)
                        }
                        !permissionManager.isBluetoothServicesEnabled() -> {
                            Plog.e("Wayfinding cannot be started because Bluetooth is not enabled.")
                            PTRBaseError(ErrorCause.BluetoothNotEnabled)
                        }
                        else -> null
                    }
                } else {
                    null
                }
            }
        }
    }

    /**
     * Read afresh on each access, so consecutive reads in one method can see different positions.
     */
    private val currentPosition get() = pointr?.positioningManager?.currentCalculatedPosition

    /**
     * Calculates a route to a poi or position.
     */
    internal fun getRoute(
        destination: PositionAware,
        shouldWaitForIndoor: Boolean = false,
        onComplete: ((route: Route?, error: PTRBaseError?) -> Unit)? = null
    ) {
        // Cancels any pending route, session or POI work before launching this request.
        currentRouteJob?.cancel()
        currentRouteJob = coroutineScope.launch {
            // A null result (all checks passed) becomes a CouldntCalculateRoute placeholder. This
            // lets the calculation run and supplies the error if it yields no route.
            val preconditionError = preconditionsForRoute(destination, shouldWaitForIndoor)
                ?: PTRBaseError(ErrorCause.CouldntCalculateRoute)

            // PathManagerNotReady is not a stop condition. The calculation is still attempted, and
            // that cause is reported only if no route comes back.
            if (preconditionError.cause != ErrorCause.CouldntCalculateRoute && preconditionError.cause != ErrorCause.PathManagerNotReady) {
                Plog.v("Preconditions are not met to calculate route: ${preconditionError.cause.name}")
                onComplete?.invoke(null, preconditionError)
                return@launch
            }

            // A null wayfindingManager also ends in the failure branch with the precondition
            // error.
            val route = pointr?.wayfindingManager?.calculateRoute(listOf(destination))
            if (route != null) {
                Plog.v("Route calculated successfully for positionAware: $destination")
                onComplete?.invoke(route, null)
                return@launch
            } else {
                Plog.v("Unable to calculate route: ${preconditionError.cause.name}")
                onComplete?.invoke(null, preconditionError)
                return@launch
            }
        }
    }

    /**
     * Calculates a route between two positions.
     */
    internal fun getRoute(from: PositionAware, to: PositionAware, onComplete: (route: Route?, error: PTRBaseError?) -> Unit) {
        currentRouteJob?.cancel()
        currentRouteJob = coroutineScope.launch {
            // The precondition result does not stop the calculation. It is reported only when
            // calculateRoute returns null, as CouldntCalculateRoute if all checks passed.
            val preconditionError = preconditionsForRoute(from, to) ?: PTRBaseError(ErrorCause.CouldntCalculateRoute)

            val route = pointr?.wayfindingManager?.calculateRoute(from, listOf(to))
            if (route != null) {
                Plog.v("Route calculated successfully from: $from to: $to")
                onComplete(route, null)
                return@launch
            } else {
                onComplete(null, preconditionError)
                return@launch
            }
        }
    }

    /**
     * Starts a route session for a destination.
     */
    internal fun getRouteSession(
        destination: PositionAware,
        onComplete: ((routeSession: RouteSession?, error: PTRBaseError?) -> Unit)?
    ) {
        currentRouteJob?.cancel()
        currentRouteJob = coroutineScope.launch {
            // Uses the default shouldWaitForIndoor = false, so an off-site current position stops
            // the session with WayFindingOnlyWorksOnSite.
            val preconditionError = preconditionsForRoute(destination)
                ?: PTRBaseError(ErrorCause.CouldntCalculateRouteSession)

            // Only these three causes let the session start. Any other cause is recorded in
            // analytics and returned without trying.
            if (preconditionError.cause != ErrorCause.CouldntCalculateRoute &&
                preconditionError.cause != ErrorCause.CouldntCalculateRouteSession &&
                preconditionError.cause != ErrorCause.PathManagerNotReady
            ) {
                Plog.v("Preconditions are not met to calculate route session: ${preconditionError.cause.name}")
                // Analytics receives the cause together with the current position and destination
                // on both failure paths.
                Pointr.getPointr()?.analyticsManager?.addRouteSessionFailedToInitialise(
                    preconditionError.cause, currentPosition, destination,
                )
                onComplete?.invoke(null, preconditionError)
                return@launch
            }

            // A null result here, including a missing wayfindingManager, reports the placeholder
            // or PathManagerNotReady cause.
            val routeSession = pointr?.wayfindingManager?.startRouteSession(listOf(destination))
            if (routeSession != null) {
                Plog.v("Route session started successfully for positionAware: $destination")
                onComplete?.invoke(routeSession, null)
                return@launch
            } else {
                Plog.v("Unable to calculate route session: ${preconditionError.cause.name}")
                Pointr.getPointr()?.analyticsManager?.addRouteSessionFailedToInitialise(
                    preconditionError.cause, currentPosition, destination,
                )
                onComplete?.invoke(null, preconditionError)
                return@launch
            }
        }
    }

    /**
     * Clears the slot so later requests start without a job to cancel. This is also the first step
     * of onDestroy.
     */
    fun cancelCurrentRouteCalculation() {
        currentRouteJob?.cancel()
        currentRouteJob = null
    }

    /**
     * Gets the poi category with the given name on the site.
     */
    fun getPoiCategory(siteId: PTRIdentifier, poiCategoryString: String, onComplete: (site: Site?, category: PoiCategory?, error: PTRBaseError?) -> Unit) {
        // Resolves the site first, and any site error is passed through with null site and
        // category.
        getSite(siteId) { site, error ->
            if (error != null) {
                onComplete(null, null, error)
                return@getSite
            }

            // The `site!!` requires getSite to deliver a site whenever error is null.
            getPoiCategory(site!!, poiCategoryString, onComplete)
        }
    }

    fun getPoi(siteId: PTRIdentifier, poiId: PTRIdentifier, onComplete: (site: Site?, poi: Poi?, error: PTRBaseError?) -> Unit) {
        // Shares the job slot, so fetching a POI cancels a pending route or category request.
        currentRouteJob?.cancel()
        currentRouteJob = coroutineScope.launch {
            fetchPoi(onComplete, this@PTRSiteDataProvider, poiId, siteId)
        }
    }

    /**
     * Gets the site with the given identifier.
     */
    fun getSite(siteId: PTRIdentifier, onComplete: ((site: Site?, error: PTRBaseError?) -> Unit)) {
        // An invalid identifier fails at once with QrCodeNotComplete, and GetSiteCall is never
        // made.
        if (!siteId.isValid()) {
            Plog.e("Site internal identifier is not valid: $siteId")

            val errorCategory = ErrorCategory.DataLoadingErrors
            val errorCause = ErrorCause.QrCodeNotComplete
            Plog.e(errorCategory, errorCause, null, siteId.identifier)
            onComplete(null, PTRBaseError(errorCause))
            return
        }

        // The label is used only for logging and is handed to the callback.
        val type = if (siteId.isExternal) {
            "external"
        } else {
            "internal"
        }

        Plog.v("Requesting site with $type identifier: ${siteId.identifier}")
        // GetSiteCall and GetSiteCallback both receive this provider, and the result reaches
        // onComplete through GetSiteCallback.
        GetSiteCall(siteId, this).invoke(
            GetSiteCallback(
                identifierType = type,
                siteId = siteId,
                onComplete = onComplete,
                provider = this
            )
        )
    }

    fun getBuilding(siteId: PTRIdentifier, buildingId: PTRIdentifier, onComplete: (building: Building?, site: Site?, error: PTRBaseError?) -> Unit) {
        // Chains onto getSite, and GetBuildingCallback receives the site result and the building
        // identifier.
        getSite(siteId, GetBuildingCallback(onComplete, buildingId, this))
    }

    fun getLevel(siteId: PTRIdentifier, buildingId: PTRIdentifier, levelIndex: Int, onComplete: (level: Level?, building: Building?, site: Site?, error: PTRBaseError?) -> Unit) {
        // Chains onto getBuilding, and GetLevelCallback picks the level by levelIndex from the
        // building result.
        getBuilding(siteId, buildingId, GetLevelCallback(onComplete, levelIndex))
    }

    /**
     * Returns false when the app state manager, configuration manager or positioning configuration
     * is missing, or when positioning is turned off.
     */
    private fun isPositioningEnabled(site: Site): Boolean {
        // Must have positioning enabled
        val appStateManager = pointr?.appStateManager ?: return false
        val configurationManager = pointr?.configurationManager ?: return false

        val configuration = configurationManager.getSiteConfiguration(site.identifier)?.positioningConfiguration
            ?: return false

        // When appState is 2, the foreground GPS and beacon flags are checked. For any other value
        // the background flags are checked, and at least one flag must be true.
        if (!configuration.isEnabled) {
            return false
        } else if (appStateManager.appState == 2) {
            if (!configuration.isGpsTrackingEnabledInForeground && !configuration.isBeaconTrackingEnabledInForeground) {
                Plog.w("Positioning is not enabled when app is in foreground")
                return false
            }
        } else if (!configuration.isGpsTrackingEnabledInBackground && !configuration.isBeaconTrackingEnabledInBackground) {
            Plog.w("Positioning is not enabled when app is not in foreground")
            return false
        }

        Plog.v("Positioning is enabled for site: ${site.name}")
        return true
    }

    /**
     * Fast path: if the current position is already on the site, it returns true. If permissions
     * or positioning configuration block it, it returns the current comparison without waiting.
     */
    private suspend fun waitForPositionOnSite(site: Site): Boolean {
        if (currentPosition?.siteIdentifier == site.identifier) {
            return true
        }

        if (checkPermissionsAndServices(site) != null) {
            return currentPosition?.siteIdentifier == site.identifier
        }

        // Must have positioning enabled
        if (!isPositioningEnabled(site)) {
            return currentPosition?.siteIdentifier == site.identifier
        }

        // Need position for the site id specified within the site object
        val waitForData = AtomicBoolean(false)
        // Waits up to positionWaitThresholdInSeconds (5 s → 5000 ms by default) for
        // PositionUpdateListener to resume with a result for this site.
        val onSitePosition = withTimeoutOrNull(positionWaitThresholdInSeconds * 1000) {
            suspendCancellableCoroutine<Boolean> { continuation ->
                val listener = PositionUpdateListener(site, continuation, waitForData, this@PTRSiteDataProvider)
                continuation.invokeOnCancellation(RemovePositionListenerOnCancel(this@PTRSiteDataProvider, listener))
                pointr?.positioningManager?.addListener(listener)
            }
        }

        // On timeout, the position is compared with the site once more, so a position that arrived
        // just at the deadline still counts.
        return onSitePosition ?: return (currentPosition?.siteIdentifier == site.identifier)
    }

    /**
     * Returns true at once when POI content already exists for the site. Otherwise it waits
     * through the overload sharing the waitForData flag.
     */
    internal suspend fun waitForSiteData(site: Site): Boolean {
        val siteDataExist = pointr?.poiManager?.hasContentForSite(site) ?: false

        if (siteDataExist) return true

        val waitForData = AtomicBoolean(false)
        // The default 30 s becomes 30000 ms, and a timeout yields null.
        val lastCheckData = withTimeoutOrNull(poiDataWaitThresholdInSeconds * 1000L) {
            waitForSiteData(site, waitForData)
        }

        // A timeout is reported as false, with no final re-check of hasContentForSite.
        return lastCheckData ?: false
    }

    /**
     * Order matters: the current job is cancelled, then the scope so nothing new runs, then the
     * dispatcher is closed, which shuts down its executor thread.
     */
    fun onDestroy() {
        cancelCurrentRouteCalculation()
        coroutineScope.cancel()
        coroutineDispatcher.close()
    }
}
