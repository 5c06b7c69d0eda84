/*
 * True when a style's POI identifier matches any listed POI's identifier; an empty list matches
 * nothing.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.poi.models.Poi
import com.brabevel.ui.map.models.PoiMapStyle

internal class PoiMatcher(private val pois: List<Poi>) : (PoiMapStyle) -> Boolean {
    override fun invoke(existingPoiMapStyle: PoiMapStyle) =
        pois.any { it.identifier == existingPoiMapStyle.poi.identifier }
}
