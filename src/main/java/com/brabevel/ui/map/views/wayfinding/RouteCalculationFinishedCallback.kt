/*
 * Forwards the outcome of a route calculation for a car feature to listeners that implement
 * MarkMyCarDetailsEventsListener. The car feature, route and error are captured at construction,
 * and the nullable route and error are passed through unchanged.
 */
package com.brabevel.ui.map.views.wayfinding

import com.brabevel.core.management.PTRListener
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.events_listeners.MarkMyCarDetailsEventsListener

internal class RouteCalculationFinishedCallback(
    private val carFeature: PositionAware,
    private val route: Route?,
    private val errorMessage: PTRBaseError?
) : Function1<PTRListener, Unit> {

    /**
     * Other listener types are skipped by the safe cast.
     */
    override fun invoke(it: PTRListener) {
        (it as? MarkMyCarDetailsEventsListener)
            ?.onMarkMyCarRouteCalculationFinished(
                carFeature, route, errorMessage
            )
    }
}
