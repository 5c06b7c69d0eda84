package com.brabevel.ui.map.views.poi

import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiDetailViewEvent
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener

/**
 * Tells POI details listeners that the POI details sheet was collapsed.
 */
internal class OnStateCollapsedListener(
    private val poi: Poi,
) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        (listener as? PoiDetailsEventsListener)?.onPoiDetailsViewEvent(PoiDetailViewEvent.Collapse, poi)
    }
}
