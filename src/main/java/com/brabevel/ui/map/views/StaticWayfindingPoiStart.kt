/*
 * Reports loading start to a MapWidgetEventsListener using the site identifier from the held POI's
 * position; other listeners are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.Poi
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class StaticWayfindingPoiStart(private val poi: Poi):Function1<PTRListener, Unit>{
    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidStartLoading(poi.position.siteIdentifier)
    }
}
