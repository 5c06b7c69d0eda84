/*
 * Listener action for a route result from the navigating path; it makes the same
 * onPoiDetailRouteCalculationFinished call as the loading-path action, reaching
 * PoiDetailsEventsListener instances only.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener

internal class PoiDetailsNavigatingRouteFinishedAction(
    private val poi: Poi,
    private val route: Route?,
    private val isForNavigation: Boolean,
    private val error: PTRBaseError?
) : (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        (it as? PoiDetailsEventsListener)?.onPoiDetailRouteCalculationFinished(
            poi,
            route,
            isForNavigation,
            error
        )
    }
}
