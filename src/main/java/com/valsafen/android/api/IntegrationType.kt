package com.valsafen.android.api

/**
 * The kinds of [Integration] a player can carry.
 */
enum class IntegrationType {
    THEO_LIVE, CAST, GOOGLE_DAI, GOOGLE_IMA, THEO_ADS, AWS_MEDIATAILOR, ANALYTICS, MEDIA3, MILLICAST
}
