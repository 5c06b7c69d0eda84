package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.RouteSummaryViewEvent

/**
 * Every method has an empty default body, so implementing this interface alone changes no
 * behaviour.
 */
interface RouteSummaryEventsListener : PTRListener {
    /**
     * Receives each [RouteSummaryViewEvent] raised by the route summary view; override it only to
     * react to those events.
     */
    fun onRouteSummaryViewEvent(routeSummaryEvent: RouteSummaryViewEvent) {}

    /**
     * Method that will be called by the [RouteSummaryView] instance when the the
     * [RouteSummaryView] is displayed and after the calculation of the
     * route for navigation is complete and provides the caller with the result of the calculation.
     * The method is not usable from within the [RouteSummaryView] instance.
     * It is best used on the [RouteCalculationManager] instance level, if the implementation inherits
     * the route manager methods functionality.
     *
     * @param poi the [Poi] used for calculating route.
     * @param route the calculated [Route] instance.
     * @param errorMessage if any error occurred while calculation of route, this argument will carry the message.
     */
    fun onRouteSummaryNavigationCalculationCompleted(poi: Poi, route: Route?, errorMessage: PTRBaseError?) {}
}
