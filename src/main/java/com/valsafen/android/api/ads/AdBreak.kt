package com.valsafen.android.api.ads

import com.valsafen.android.api.event.ads.AdIntegrationKind

/**
 * A group of ads played at one time offset of the content.
 */
interface AdBreak {
    val timeOffset: Int
    val ads: List<Ad>
    val maxDuration: Int
    val maxRemainingDuration: Double
    val integration: AdIntegrationKind
    val customIntegration: String?
    val customData: Any?
}
