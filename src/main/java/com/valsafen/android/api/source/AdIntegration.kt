package com.valsafen.android.api.source

/**
 * The ad integration that an [com.valsafen.android.api.source.addescription.AdDescription] is for.
 */
enum class AdIntegration {
    GOOGLE_IMA,
    THEO_ADS,
}
