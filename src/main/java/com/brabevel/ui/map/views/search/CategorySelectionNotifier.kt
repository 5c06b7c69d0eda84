/*
 * Callable that tells a listener the given category was selected; listeners that are not search
 * event listeners are skipped silently.
 */
package com.brabevel.ui.map.views.search

import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.ui.map.models.events_listeners.SearchEventsListener

private class CategorySelectionNotifier(
    private val category: PoiCategory
) : (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        it.let { it as? SearchEventsListener }
            ?.onSearchEventPoiCategorySelected(category)
    }
}
