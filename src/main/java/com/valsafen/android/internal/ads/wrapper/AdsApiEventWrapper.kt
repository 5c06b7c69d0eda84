/*
 * Bridges the player's own ad API to an AdEventDispatcher. At construction it subscribes a
 * listener for each type in AdsApiWrapper.ALL_AD_EVENTS and ALL_IMA_AD_EVENTS. Each event is
 * forwarded as an ad event, an ad-break event or both, depending on its runtime class. State
 * queries read straight through to player.ads, except pendingAdBreaks, which is always empty. The
 * listeners map remembers what was added, so release can detach those same instances after ending
 * the current ad.
 */
package com.valsafen.android.internal.ads.wrapper

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.wrapper.AdEventDispatcher
import com.valsafen.android.api.ads.wrapper.AdsApiWrapper
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.ads.AdBreakEvent
import com.valsafen.android.api.event.ads.AdEvent
import com.valsafen.android.api.event.ads.SingleAdEvent
import com.valsafen.android.api.player.Player

class AdsApiEventWrapper(player: Player, private val eventDispatcher: AdEventDispatcher) : BaseAdsWrapper()  {

    companion object {

        private fun onAdEvent(wrapper: AdsApiEventWrapper, event: AdEvent<*>) {
            wrapper.dispatchAdEvent(event)
        }

        private fun onImaAdEvent(wrapper: AdsApiEventWrapper, event: AdEvent<*>) {
            wrapper.dispatchAdEvent(event)
        }
    }

    private val ads = player.ads

    override val currentAdBreak: AdBreak?
        get() = ads.currentAdBreak

    override val currentAds: List<Ad>
        get() = ads.currentAds

    override val isPlaying: Boolean
        get() = ads.isPlaying

    override val pendingAdBreaks: List<AdBreak>
        get() = emptyList()

    /**
     * Removal goes by listener instance, so the instance registered for each type is kept here for
     * release.
     */
    private val listeners = hashMapOf<EventType<*>, EventListener<*>>()
    @Suppress("UNCHECKED_CAST")
    private fun registerListener(type: EventType<*>, listener: EventListener<*>) {
        listeners[type] = listener
        // The casts only satisfy the typed addEventListener signature.
        ads.addEventListener(type as EventType<AdEvent<*>>, listener as EventListener<AdEvent<*>>)
    }

    init {
        AdsApiWrapper.ALL_AD_EVENTS.forEach { type ->
            registerListener(type, EventListener<AdEvent<*>> { onAdEvent(this, it) })
        }
        AdsApiWrapper.ALL_IMA_AD_EVENTS.forEach { type ->
            registerListener(type, EventListener<AdEvent<*>> { onImaAdEvent(this, it) })
        }
    }

    override fun onReset() {}

    override fun onEnded() {}

    @Suppress("UNCHECKED_CAST")
    override fun release() {
        // The current ad is ended through the base class while the listeners are still attached.
        endCurrentAd()
        listeners.forEach {
            ads.removeEventListener(it.key as EventType<AdEvent<*>>, it.value as EventListener<AdEvent<*>>)
        }
        listeners.clear()
    }

    private fun dispatchAdEvent(event: AdEvent<*>) {
        // The two when blocks are independent. An event that is both a SingleAdEvent and an
        // AdBreakEvent is dispatched twice, and an event that is neither is dropped; data is
        // always an empty map and the error is always null.
        when (event) {
            is SingleAdEvent<*> -> eventDispatcher.dispatchAdEvent(event.type, event.ad, emptyMap(), null)
        }
        when(event) {
            is AdBreakEvent<*> -> eventDispatcher.dispatchAdBreakEvent(event.type, event.adBreak, emptyMap(), null)
        }
    }

}
