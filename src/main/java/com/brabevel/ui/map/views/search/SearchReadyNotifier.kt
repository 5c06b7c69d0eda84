/*
 * Callable that tells a listener handling search events that search is ready for the given site;
 * others are skipped.
 */
package com.brabevel.ui.map.views.search

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.ui.map.models.events_listeners.SearchEventsListener

private class SearchReadyNotifier(private val site: Site) : (PTRListener) -> Unit {
    override fun invoke(listener: PTRListener) {
        (listener as? SearchEventsListener)?.onSearchEventSearchReady(site)
    }
}
