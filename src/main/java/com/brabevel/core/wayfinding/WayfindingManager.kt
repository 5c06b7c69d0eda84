/*
 * Declares the wayfinding API: starting route sessions, calculating routes, estimating distances,
 * switching the wayfinding mode and checking whether a site is ready. It is an Advertiser, so
 * registered Listener objects are told when a site becomes ready and when a route session starts.
 * The three startRouteSession overloads take a POI container, a list of positions or a prepared
 * Route, and each defaults its initiator to USER.
 */
package com.brabevel.core.wayfinding

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.session.RouteSession

interface WayfindingManager : Advertiser<WayfindingManager.Listener> {
    /**
     * A null result means no session was started.
     */
    fun startRouteSession(destination: PoiContainer,
                          initiator: WayfindingRouteInitiator = WayfindingRouteInitiator.USER): RouteSession?

    fun startRouteSession(destinations: List<PositionAware>,
                          initiator: WayfindingRouteInitiator = WayfindingRouteInitiator.USER): RouteSession?

    fun startRouteSession(route: Route,
                          initiator: WayfindingRouteInitiator = WayfindingRouteInitiator.USER): RouteSession?

    fun calculateRoute(source: PositionAware, destinations: List<PositionAware>): Route

    fun calculateRoute(destinations: List<PositionAware>): Route

    fun getApproximateDistance(first: PositionAware, second: PositionAware): Double

    var currentMode: WayfindingMode

    fun isReadyForSite(site: Site): Boolean

    interface Listener : PTRListener {
        fun onWayfindingManagerReadyForSite(site: Site)
        /**
         * Has an empty default body, so a listener only has to implement the site-ready callback.
         */
        fun onWayfindingManagerStartedRouteSession(routeSession: RouteSession) {}
    }
}
