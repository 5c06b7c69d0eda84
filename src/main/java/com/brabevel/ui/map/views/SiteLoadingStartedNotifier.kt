/*
 * Given a listener, tells a map widget events listener that loading has started for the site,
 * using the site's identifier; other listeners are ignored.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

/**
 * Advertiser for site loading started notification.
 */
internal class SiteLoadingStartedNotifier(
    private val site: Site
) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        if (listener is MapWidgetEventsListener) {
            listener.onDidStartLoading(site.identifier)
        }
    }
}
