/*
 * Listener action that holds a POI route result from the loading path; it passes the POI, route,
 * navigation flag and error to PoiDetailsEventsListener instances and does nothing for other
 * listener types.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener

internal class PoiDetailsLoadingRouteFinishedAction(
    private val poi: Poi,
    private val route: Route?,
    private val isForNavigation: Boolean,
    private val error: PTRBaseError?,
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
