/*
 * Forwards route summary results and view events to the map widget fragment's coordinator, and
 * both calls do nothing once the fragment or its coordinator is gone.
 */
package com.brabevel.ui.map.handlers

import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.RouteSummaryViewEvent
import com.brabevel.ui.map.models.events_listeners.RouteSummaryEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import java.lang.ref.WeakReference

open class RouteSummaryEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) : RouteSummaryEventsListener {

    /**
     * The weak reference lets the fragment be collected while this handler is still registered.
     */
    private val mapWidgetFragment: WeakReference<PTRMapWidgetFragment> = WeakReference(mapWidgetFragment)


    override fun onRouteSummaryNavigationCalculationCompleted(
        poi: Poi,
        route: Route?,
        errorMessage: PTRBaseError?
    ) {
        mapWidgetFragment.get()?.coordinator?.onRouteSummaryNavigationCalculationCompleted(
            poi,
            route,
            errorMessage
        )
    }

    override fun onRouteSummaryViewEvent(routeSummaryEvent: RouteSummaryViewEvent) {
        mapWidgetFragment.get()?.coordinator?.onRouteSummaryViewEvent(routeSummaryEvent)
    }
}
