package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.wayfinding.model.LiveDirection
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.session.RouteSession
import com.brabevel.core.wayfinding.session.RouteSessionState

interface RouteEventsListener : PTRListener {
    /**
     * Reports a new [RouteSessionState] of [routeSession].
     */
    fun onRouteSession(routeSession: RouteSession, state: RouteSessionState) {}
    /**
     * Overload of the state callback, chosen by argument type; reports the [Route] calculated for
     * [routeSession]. Rename either overload with care, because implementers rely on both names
     * matching.
     */
    fun onRouteSession(routeSession: RouteSession, calculatedRoute: Route) {}

    /**
     * Triggers whenever a live direction is updated.
     *
     * @param routeSession The current [RouteSession].
     * @param liveDirection The new [LiveDirection] for route navigation.
     */
    fun onLiveDirectionUpdate(routeSession: RouteSession, liveDirection: LiveDirection) {}

    /**
     * Triggered when the route is calculated following the reroute logic.
     *
     * @param routeSession The current [RouteSession].
     */
    fun onRouteSessionRerouted(routeSession: RouteSession) {}
}
