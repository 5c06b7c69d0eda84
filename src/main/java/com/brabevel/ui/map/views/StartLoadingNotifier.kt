/*
 * Tells a visited listener, if it is a map widget events listener, that loading started for the
 * site's identifier; other listeners are skipped.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener

internal class StartLoadingNotifier(private val site: Site) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidStartLoading(site.identifier)
    }
}
