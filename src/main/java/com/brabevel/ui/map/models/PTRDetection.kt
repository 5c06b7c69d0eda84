/*
 * Base for detections scored by a screen ratio and a visible-bounds ratio. strength is computed
 * once, on first access.
 */
package com.brabevel.ui.map.models

abstract class PTRDetection(val screenPercentage: Float, val boundsPercentage: Float) {
    val strength by lazy {
        // High wins first: screen 0.5 with bounds 0.8 is High, screen 0.5 with bounds 0.1 is Low,
        // and screen 0.5 with bounds 0.5 is Medium.
        if ((screenPercentage > 0.7) ||
            (boundsPercentage > 0.7 && screenPercentage > 0.15))
            PTRDetectionStrength.High
        else if ((screenPercentage < 0.15) || (boundsPercentage < 0.15))
            PTRDetectionStrength.Low
        else
            PTRDetectionStrength.Medium
    }
}
