/*
 * Listener visitor that reports the start of loading to MapWidgetEventsListener instances, passing
 * the site's identifier, and skips all other listener types.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class NotifyStartLoading(
        private val site: Site
) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.let {
            it.onDidStartLoading(site.identifier)
        }
    }
}
