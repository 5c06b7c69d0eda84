/*
 * Pairs a detected Building with its screen and visible-bounds ratios, and gets its strength from
 * PTRDetection. site is read from the building on first access and then cached.
 */
package com.brabevel.ui.map.models

import com.brabevel.core.management.models.Building

class PTRBuildingDetection(val building: Building, screenPercentage: Float, boundsPercentage: Float) : PTRDetection(
    screenPercentage, boundsPercentage) {
    val site by lazy {
        building.site
    }

    override fun toString(): String {
        return "Building: ${building.name} Screen ratio: $screenPercentage Visible ratio: $boundsPercentage Strength: $strength"
    }
}
