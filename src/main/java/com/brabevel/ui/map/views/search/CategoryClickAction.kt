/*
 * Forwards a tapped category with the fragment's current search site to the fragment; ignored
 * while no site is set.
 */
package com.brabevel.ui.map.views.search

import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.PoiCategory

private class CategoryClickAction(private val fragment: SearchFragment) : (PoiCategory) -> Unit {
    override fun invoke(category: PoiCategory) {
        fragment.searchSite?.let { site: Site ->
            fragment.onCategoryClicked(site, category)
        }
    }
}
