/*
 * Ranks detection confidence from Low to High, as assigned by PTRDetection.strength.
 */
package com.brabevel.ui.map.models

enum class PTRDetectionStrength {
    Low,
    Medium,
    High
}
