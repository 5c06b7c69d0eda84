package com.valsafen.android.internal.ads.wrapper

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import model.AdBreakState

/**
 * State of the ads API over a player's ads: the ad breaks known so far, the one playing and
 * whether a break is in progress. Subclasses follow one kind of ads integration.
 */
abstract class BaseAdsWrapper {
    val adBreaks: MutableList<AdBreakState> = mutableListOf()
    var activeAdBreak: AdBreak? = null
    var adBreakStarted: Boolean = false

    open val currentAdBreak: AdBreak?
        get() = activeAdBreak

    abstract val currentAds: List<Ad>

    open val isPlaying: Boolean
        get() = adBreakStarted

    abstract val pendingAdBreaks: List<AdBreak>

    open fun onReset() {
        adBreaks.clear()
        activeAdBreak = null
        adBreakStarted = false
    }

    open fun onEnded() {}

    abstract fun release()

    /**
     * Ends the ad break in progress, if any.
     */
    open fun endCurrentAd() {
        adBreakStarted = false
        activeAdBreak = null
    }
}
