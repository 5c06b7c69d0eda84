/*
 * Forwards every type in AdsApiWrapper.ALL_IMA_AD_EVENTS from player.ads to the AdEventDispatcher
 * as an ad event, carrying the event's ad and data. The ad error is attached when the event is a
 * GoogleImaAdErrorEvent. State properties read straight through to player.ads, casting the break
 * and ads to IMA types, while pendingAdBreaks is always empty. Listeners are kept per type so
 * release can detach them after ending the current ad.
 */
package com.valsafen.android.internal.ads.wrapper

import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.ima.GoogleImaAd
import com.valsafen.android.api.ads.ima.GoogleImaAdBreak
import com.valsafen.android.api.ads.ima.GoogleImaAdErrorEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.ads.ima.GoogleImaIntegration
import com.valsafen.android.api.ads.wrapper.AdEventDispatcher
import com.valsafen.android.api.ads.wrapper.AdsApiWrapper
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.player.Player

class GoogleImaAdsWrapper(player: Player,
                          imaIntegration: GoogleImaIntegration,
                          private val eventDispatcher: AdEventDispatcher) : BaseAdsWrapper() {

    companion object {
        /**
         * Every type goes through dispatchAdEvent, including break-level ones; the error is null
         * unless the event is an error event.
         */
        private fun onImaAdEvent(wrapper: GoogleImaAdsWrapper, event: GoogleImaAdEvent) {
            val adError = (event as? GoogleImaAdErrorEvent)?.adError
            wrapper.eventDispatcher.dispatchAdEvent(event.type as GoogleImaAdEventType, event.ad, event.adData, adError)
        }
    }

    private val ads = player.ads

    private val listeners = hashMapOf<GoogleImaAdEventType, EventListener<GoogleImaAdEvent>>()
    private fun registerListener(type: GoogleImaAdEventType, listener: EventListener<GoogleImaAdEvent>) {
        listeners[type] = listener
        ads.addEventListener(type, listener)
    }

    init {
        AdsApiWrapper.ALL_IMA_AD_EVENTS.forEach { type ->
            registerListener(type, EventListener { onImaAdEvent(this, it) })
        }
    }

    override fun onReset() {}

    override fun onEnded() {}

    override fun release() {
        endCurrentAd()
        listeners.forEach {
            ads.removeEventListener(it.key, it.value)
        }
        listeners.clear()
    }

    override val isPlaying: Boolean
        get() = ads.isPlaying

    override val currentAdBreak: GoogleImaAdBreak?
        get() = ads.currentAdBreak as GoogleImaAdBreak?

    override val currentAds: List<GoogleImaAd>
        get() = ads.currentAds.map { it as GoogleImaAd }

    override val pendingAdBreaks: List<AdBreak>
        get() = emptyList()
}
