/*
 * Tracks one custom ad break: its ads in order, the subset still waiting to begin, and a played
 * flag. addAd appends an ad to both lists and clears played. beginAd drops the ad from the
 * scheduled list only, and removeAd drops it from both. update applies only the non-null fields of
 * the init props.
 */
package com.valsafen.android.internal.ads2

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.AdBreakInit
import com.valsafen.android.api.event.ads.AdIntegrationKind

/**
 * @see com.valsafen.android.api.ads.AdBreak
 */
class AdBreakImpl(
    override val customIntegration: String,
    override val timeOffset: Int,
    props: AdBreakInit
) : AdBreak {

    override val integration: AdIntegrationKind
        get() = AdIntegrationKind.CUSTOM

    override var customData: Any? = null
        private set

    override var maxDuration: Int = -1
        private set

    override val ads: List<Ad>
        get() = _ads

    /**
     * Fixed at -1.0 and not derived from the ads.
     */
    override val maxRemainingDuration: Double
        get() = -1.0

    var played: Boolean = false
        private set

    /**
     * Ads that are scheduled for AD_BEGIN.
     */
    val scheduledAds: List<AbstractAd>
        get() = _scheduledAds

    private val _ads = mutableListOf<AbstractAd>()
    private val _scheduledAds = mutableListOf<AbstractAd>()

    /**
     * Applies the initial props so maxDuration and customData start from them.
     */
    init {
        update(props)
    }

    /**
     * Clearing played makes a break that had already finished count as unplayed again.
     */
    fun addAd(ad: AbstractAd) {
        _ads.add(ad)
        _scheduledAds.add(ad)
        played = false
    }

    /**
     * The ad stays in ads, so hasMoreAdsAfter still finds its position.
     */
    fun beginAd(ad: AbstractAd) {
        _scheduledAds.remove(ad)
    }

    /**
     * True only when the ad is present and not last. With three ads, index 1 gives true, index 2
     * (lastIndex) gives false, and an unknown ad (index -1) gives false.
     */
    fun hasMoreAdsAfter(ad: AbstractAd): Boolean {
        val index = _ads.indexOf(ad)
        return index >= 0 && index < _ads.lastIndex
    }

    /**
     * List.remove drops only the first match, so an ad added twice stays listed once.
     */
    fun removeAd(ad: AbstractAd) {
        _ads.remove(ad)
        _scheduledAds.remove(ad)
    }

    fun setPlayed() {
        played = true
    }

    fun update(props: AdBreakInit) {
        props.maxDuration?.let { maxDuration = it.toInt() }
        props.customData?.let { customData = it }
    }
}
