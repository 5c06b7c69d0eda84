/*
 * Callable that passes new search input text to a listener if it handles search events; other
 * listeners are ignored.
 */
package com.brabevel.ui.map.views.search

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.SearchEventsListener

private class SearchInputNotifier(
    private val text: String
) : (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        it.let { it as? SearchEventsListener }
            ?.onSearchInputDidChange(text)
    }
}
