/*
 * Callable that asks a listener handling search events to show detail for the given POI model
 * through the ShowPoiDetail action; other listener types are skipped.
 */
package com.brabevel.ui.map.views.search

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.PTRSearchAction
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.events_listeners.SearchEventsListener

internal class SearchPoiSelectNotifier(
    private val poiViewModel: PoiDetailsModel
) : (PTRListener) -> Unit {
    override fun invoke(it: PTRListener) {
        it.let { it as? SearchEventsListener }
            ?.onSearchEventForPoi(PTRSearchAction.ShowPoiDetail, poiViewModel)
    }
}
