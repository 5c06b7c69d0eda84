package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

class SiteLoadingStartedNotifier(
    private val site: Site
) : (it: PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        // Listeners that are not MapWidgetEventsListener are skipped silently. Only map widget
        // listeners get onDidStartLoading.
        val listener = it as? MapWidgetEventsListener
        listener?.onDidStartLoading(site.identifier)
    }
}
