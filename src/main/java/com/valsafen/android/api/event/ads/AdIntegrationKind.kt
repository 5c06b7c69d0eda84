package com.valsafen.android.api.event.ads

/**
 * The integration that an ad or ad break comes from.
 */
enum class AdIntegrationKind {
    CUSTOM,
    THEO_ADS,
    GOOGLE_IMA,
    GOOGLE_DAI,
}
