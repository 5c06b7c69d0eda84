package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.ui.map.models.PTRSearchAction
import com.brabevel.ui.map.models.PTRSearchLayoutState
import com.brabevel.ui.map.models.PoiDetailsModel

/**
 * Every handler has an empty default body, so implementers override only the search events they
 * need; each call passes the changed action, layout state, category, site or input.
 */
interface SearchEventsListener: PTRListener {

    /**
     * Event handler of the search panel.
     */
    fun onSearchEventForPoi(action: PTRSearchAction, poiDetailsModel: PoiDetailsModel) { }

    /**
     * Event handler of the search panel.
     */
    fun onSearchEventLayoutStateChange(layoutState: PTRSearchLayoutState) { }

    /**
     * Event handler of the search panel.
     */
    fun onSearchEventPoiCategorySelected(selectedCategory: PoiCategory) { }

    /**
     * Called when search panel is initiated.
     */
    fun onSearchEventSearchReady(site: Site) { }

    /**
     * Called when search input is changed.
     */
    fun onSearchInputDidChange(searchInput: String) { }
}
