/*
 * Carries a POI, an optional route and an optional error from a route summary calculation, and
 * delivers all three to each listener it is given that implements the route summary events
 * interface.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.events_listeners.RouteSummaryEventsListener

/**
 * Notify route summary calculation completion to registered listeners.
 */
internal class RouteSummaryNotifier(
    private val poi: Poi,
    private val route: Route?,
    private val error: PTRBaseError?
) : (PTRListener) -> Unit {
    /**
     * Non-matching listeners are skipped, and the error is passed as errorMessage.
     */
    override fun invoke(pointrListener: PTRListener) {
        (pointrListener as? RouteSummaryEventsListener)
            ?.onRouteSummaryNavigationCalculationCompleted(
                poi = poi,
                route = route,
                errorMessage = error
            )
    }
}
