package com.brabevel.ui.map.views

import com.brabevel.ui.map.models.PoiMapStyle

/**
 * Predicate for filter logic to test whether or not a POI will have its style updated
 */
internal class UpdatePoiStylesPredicate(
    val poiMapStyles: List<PoiMapStyle>,
) : (PoiMapStyle) -> Boolean {
    /**
     * True when any new style has the same POI identifier; an empty list matches nothing.
     */
    override fun invoke(existingPoiMapStyle: PoiMapStyle) = poiMapStyles.any { poiMapStyle ->
        poiMapStyle.poi.identifier == existingPoiMapStyle.poi.identifier
    }

}
