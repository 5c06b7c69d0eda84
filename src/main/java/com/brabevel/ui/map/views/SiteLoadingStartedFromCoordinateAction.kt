/*
 * Sends the same event as a site loading start: map widget listeners receive onDidStartLoading
 * with the site's identifier, and other listeners are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class SiteLoadingStartedFromCoordinateAction(private val site: Site) : (PTRListener) -> Unit {
    override fun invoke(p1: PTRListener) {
        (p1 as? MapWidgetEventsListener)?.onDidStartLoading(site.identifier)
    }
}
