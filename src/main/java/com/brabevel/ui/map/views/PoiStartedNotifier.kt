/*
 * When applied to a listener, tells it that loading has started if it is a
 * MapWidgetEventsListener, passing the site identifier from the destination poi's position.
 * Listeners of any other type are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.Poi
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class PoiStartedNotifier(private val destination: Poi) : (PTRListener) -> Unit {

    override fun invoke(it: PTRListener) {
        (it as? MapWidgetEventsListener)?.onDidStartLoading(destination.position.siteIdentifier)
    }

}
