/*
 * Invoked with a PTRListener, tells map widget event listeners that loading started for the
 * captured site's identifier; other listener types are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class PoiCategoryLoadingNotifier(
    private val site: Site
) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidStartLoading(site.identifier)
    }
}
