/*
 * Pairs a detected Site with the screen and visible ratios held by PTRDetection.
 */
package com.brabevel.ui.map.models

import com.brabevel.core.management.models.Site

class PTRSiteDetection(val site: Site, screenPercentage: Float, boundsPercentage: Float) :
    PTRDetection(screenPercentage, boundsPercentage) {
    /**
     * Debug text; strength is inherited, not computed here.
     */
    override fun toString(): String {
        return "Site: ${site.name} Screen ratio: ${screenPercentage} Visible ratio: ${boundsPercentage} Strength: ${strength}"
    }
}
