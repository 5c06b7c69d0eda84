package com.brabevel.ui.map.views.poi

import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiButton
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener

/**
 * Tells POI details listeners that a button of the POI details was tapped.
 */
internal class OnPoiDetailButtonListener(
    private val poiButton: PoiButton,
    private val poi: Poi,
) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        (listener as? PoiDetailsEventsListener)?.onPoiDetailsButtonAction(poiButton, poi)
    }
}
