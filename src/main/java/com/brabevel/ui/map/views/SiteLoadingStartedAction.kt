/*
 * Tells map widget listeners that loading started, using the site's identifier as the loading
 * identifier; other listener types are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class SiteLoadingStartedAction(private val site: Site) : (PTRListener) -> Unit {
    override fun invoke(p1: PTRListener) {
        (p1 as? MapWidgetEventsListener)?.onDidStartLoading(site.identifier)
    }
}
