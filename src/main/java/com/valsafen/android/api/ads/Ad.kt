package com.valsafen.android.api.ads

import com.valsafen.android.api.event.ads.AdIntegrationKind

/**
 * An ad, from the integration that scheduled it.
 */
interface Ad {
    val id: String
    val type: String
    val skipOffset: Int
    val integration: AdIntegrationKind
    val customIntegration: String?
    val customData: Any?
    val companions: List<CompanionAd>
}
