/*
 * Listener action that holds one mark-my-car route result, with the route and error both nullable,
 * and delivers it to listeners through onMarkMyCarRouteCalculationFinished.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.events_listeners.MarkMyCarDetailsEventsListener

internal class MarkMyCarRouteFinishedAction(
    private val carFeature: PTRFeature,
    private val route: Route?,
    private val error: PTRBaseError?,
) : (PTRListener) -> Unit {
    /**
     * Only a MarkMyCarDetailsEventsListener receives the car feature, route and error; the safe
     * cast skips any other listener without a call.
     */
    override fun invoke(it: PTRListener) {
        (it as? MarkMyCarDetailsEventsListener)?.onMarkMyCarRouteCalculationFinished(
            carFeature,
            route,
            error
        )
    }
}
