package com.brabevel.ui.map.views.poi

import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.Poi
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener

/**
 * Tells POI details listeners that the route to the POI has been worked out.
 */
internal class OnPoiDetailCalculationFinishedListener(
    private val poi: Poi,
    private val poiDetailsView: PoiDetailsView,
    private val isForNavigation: Boolean,
) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        (listener as? PoiDetailsEventsListener)?.onPoiDetailRouteCalculationFinished(
            poi,
            poiDetailsView.route,
            isForNavigation,
            null
        )
    }
}
