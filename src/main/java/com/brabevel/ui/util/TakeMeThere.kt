/*
 * Computes a route from the device's current position to a target off the main thread, then
 * reports the route, a distance and an error message through a callback on the main thread.
 * handleRouteCalculation checks, in order, for the Pointr instance, its wayfinding manager, the
 * current position and its site, and that the target is on that same site. If any check fails, it
 * ends early with a message. After the checks it shows loading, tries the route, and may wait for
 * path data and retry once. A shared top-level job lets each new request cancel the previous one,
 * and every outcome reaches the caller through completeRoute.
 */
package com.brabevel.ui.util

import kotlinx.coroutines.Dispatchers
import com.brabevel.core.management.Pointr
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the latest request so the next call can cancel it; this is shared by every caller of
 * handleRouteCalculation.
 */
var routeCalculationJob: Job? = null

fun handleRouteCalculation(
    scope: CoroutineScope,
    positionAware: PositionAware,
    mapWidgetFragment: PTRMapWidgetFragment?,
    setLoadingAction: () -> Unit,
    onComplete: (Route?, Double?, String?) -> Unit = { _, _, _ -> }// onComplete callback with Route result and error message
) {
    // An older request stops at its next suspension point, such as a switch to the main thread, so
    // its callback normally never runs.
    routeCalculationJob?.cancel()
    routeCalculationJob = scope.launch(Dispatchers.IO) {
        val pointr = Pointr.getPointr()
        if (pointr == null) {
            completeRoute(onComplete, null, null, "Pointr is not available")
            return@launch
        }

        val routeManager = pointr.wayfindingManager

        if (routeManager == null) {
            completeRoute(onComplete, null, null, "Route manager is not available")
            return@launch
        }
        val currentPosition: CalculatedPosition? = pointr.positioningManager?.currentCalculatedPosition
        if (currentPosition == null) {
            completeRoute(onComplete, null, null, "Position is not available")
            return@launch
        }

        val currentSite = currentPosition.site
        if (currentSite == null) {
            completeRoute(onComplete, null, null, "Position is not within a site")
            return@launch
        }
        if (positionAware.position.site != currentSite) {
            completeRoute(onComplete, null, null, "Position(site: ${positionAware.position.site}) is not within the site(${currentSite})")
            return@launch
        }
        // The mode falls back to 1 when any link of the configuration chain is null. For example,
        // an OUTDOOR position with mode 1 passes the next check.
        val mode =
            pointr.configurationManager?.getSiteConfiguration(currentSite.identifier)?.wayfindingConfiguration?.wayfindingMode
                ?: 1

        if (currentPosition.type != CalculatedPosition.PositionType.INDOOR && mode != 1) {
            completeRoute(
                onComplete,
                null,
                null,
                "Only indoor navigation is configured for this site"
            )
            return@launch
        }
        // Loading is shown only after all checks pass, so early failures never trigger it.
        withContext(Dispatchers.Main.immediate) {
            setLoadingAction()
        }
        var route: Route? =
            Pointr.getPointr()?.wayfindingManager?.calculateRoute(listOf(positionAware))

        // A missing route while the manager already reports ready is not retried; only the
        // approximate distance is returned.
        if (route == null && routeManager.isReadyForSite(currentSite)) {
            completeRoute(
                onComplete,
                null,
                routeManager.getApproximateDistance(currentPosition, positionAware),
                PTRBaseError(ErrorCause.PathManagerNotReady).createErrorMessage()
            )
            return@launch
        } else if (route == null) {
            // Wait for the path data of the site before trying once more
            mapWidgetFragment?.ptrSiteDataProvider?.waitForPathManagerToBeReady(currentSite)
            // If mapWidgetFragment is null the wait is skipped and this retry runs at once.
            route = routeManager.calculateRoute(listOf(positionAware))

            if (route == null) {
                val det = routeManager.getApproximateDistance(currentPosition, positionAware)
                completeRoute(
                    onComplete,
                    null,
                    det,
                    "No route available"
                )
            } else {
                completeRoute(onComplete, route, route.walkingDistance, null)
            }
            return@launch
        }
        // The route is non-null here because both null branches returned.
        completeRoute(onComplete, route, route.walkingDistance, null)
    }

}

private suspend fun completeRoute(
    onComplete: (Route?, Double?, String?) -> Unit,
    route: Route?,
    dist: Double?,
    err: String?
) {
    // With Main.immediate the callback runs without re-dispatch when already on the main thread,
    // so onComplete may touch views.
    withContext(Dispatchers.Main.immediate) {
        onComplete(route, dist, err)
    }
}
