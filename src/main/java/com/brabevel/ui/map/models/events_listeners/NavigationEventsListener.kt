package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route

/**
 * Receives the end of a navigation and the result of a route calculated for it.
 */
interface NavigationEventsListener : PTRListener {

    fun onNavigationEnded() {}

    fun onRouteCalculationFinishedV2(destination: PositionAware, route: Route?, error: PTRBaseError?) {}
}
