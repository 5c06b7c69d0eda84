/*
 * The calls that a server-side ad integration makes back into the player. They create, update and
 * remove ads and ad breaks, report an ad's begin, progress, skip and end, and report errors.
 */
package com.valsafen.android.api.ads

import com.valsafen.android.api.error.ErrorCode

/**
 * What a server-side ad integration uses to create, update and play the player's ads.
 */
interface ServerSideAdIntegrationController {
    val integration: String
    val ads: List<Ad>
    val adBreaks: List<AdBreak>

    fun createAd(props: AdInit, adBreak: AdBreak?): Ad

    fun updateAd(ad: Ad, props: AdInit)

    fun updateAdProgress(ad: Ad, progress: Double)

    fun beginAd(ad: Ad)

    fun skipAd(ad: Ad)

    fun endAd(ad: Ad)

    fun removeAd(ad: Ad)

    fun createAdBreak(props: AdBreakInit): AdBreak

    fun updateAdBreak(adBreak: AdBreak, props: AdBreakInit)

    fun removeAdBreak(adBreak: AdBreak)

    fun removeAllAds()

    fun error(error: Throwable)

    /**
     * Unlike error, this call also takes an ErrorCode for the failure.
     */
    fun fatalError(error: Throwable, code: ErrorCode)
}
