/*
 * Posts a category click to the search fragment's view and then calls onComplete with null. It
 * returns the post result, or null when the search fragment or its view is absent.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.PoiCategory

internal class SearchCategoryClickAction(
    private val fragment: PTRMapWidgetFragment,
    private val site: Site,
    private val poiCategory: PoiCategory,
    private val onComplete: (String?) -> Unit
) : () -> Boolean? {
    override fun invoke() = fragment.searchFragment?.view?.post {
        fragment.searchFragment?.onCategoryClicked(site, poiCategory)
        onComplete.invoke(null)
    }
}
