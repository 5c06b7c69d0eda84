/*
 * Answers ad state queries and delivers ad events for one player, choosing a state holder for each
 * source or scheduled ad: a Google DAI wrapper, a Google IMA wrapper or a generic event wrapper.
 * initialize must be called first, because until a player is stored setSource only clears state
 * and schedule does nothing. Most getters read from the current state holder when one exists and
 * otherwise from player.ads. Listeners are kept per event type, and each state holder is
 * constructed with this object, whose dispatch methods deliver to those listeners.
 */
package com.valsafen.android.api.ads.wrapper

import com.google.ads.interactivemedia.v3.api.AdError
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.Omid
import com.valsafen.android.api.ads.dai.GoogleDaiIntegration
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.ads.ima.GoogleImaIntegration
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.ads.AdEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.api.player.Player
import com.valsafen.android.api.source.AdIntegration
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.addescription.AdDescription
import com.valsafen.android.api.source.ssai.SsaiIntegration
import com.valsafen.android.internal.ads.wrapper.AdsApiEventWrapper
import com.valsafen.android.internal.ads.wrapper.BaseAdsWrapper
import com.valsafen.android.internal.ads.wrapper.GoogleDaiAdsWrapper
import com.valsafen.android.internal.ads.wrapper.GoogleImaAdsWrapper

import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A wrapper around the ValsaFen Ads API that takes its ad state from the IMA or DAI
 * integration when the current source or scheduled ad uses one of them.
 */
class AdsApiWrapper : AdEventDispatcher {
    private var player: Player? = null
    private var imaIntegration: GoogleImaIntegration? = null
    private var daiIntegration: GoogleDaiIntegration? = null
    /**
     * Owns the active wrapper; every path that replaces or clears it releases the old one first,
     * and null makes currentAdBreak, currentAds and isPlaying fall back to player.ads.
     */
    private var stateHolder: BaseAdsWrapper? = null
    /**
     * CopyOnWriteArrayList lets dispatch iterate a snapshot while listeners are added or removed,
     * and a list that becomes empty is removed from the map rather than kept.
     */
    private val eventListenersMap: HashMap<EventType<*>, CopyOnWriteArrayList<AdEventListener>> = HashMap()

    /**
     * Only the first entry of sources decides; a null source, an empty list or a missing ssai
     * yields false.
     */
    private fun isDAISource(source: SourceDescription?): Boolean {
        return source
            ?.sources
            ?.firstOrNull()
            ?.ssai
            ?.integration == SsaiIntegration.GOOGLE_DAI
    }

    private fun isIMAAdDescription(description: AdDescription?): Boolean {
        return description?.integration == AdIntegration.GOOGLE_IMA
    }

    /**
     * Only the first ad description is checked, so a list whose first entry is not IMA counts as
     * non-IMA even if later entries are.
     */
    private fun isIMASource(source: SourceDescription?): Boolean {
        val desc = source?.ads ?: return false

        return desc.size > 0 && isIMAAdDescription(desc[0])
    }

    /**
     * Registers the listener under 18 IMA types and 15 generic types, 33 entries in all; calling
     * it twice adds the listener twice per type, so it then runs twice per event.
     */
    fun addAllEventsListener(eventListener: AdEventListener) {
        for (imaAdEventType in ALL_IMA_AD_EVENTS) {
            addEventListener(imaAdEventType, eventListener)
        }
        for (adEventType in ALL_AD_EVENTS) {
            addEventListener(adEventType, eventListener)
        }
    }

    override fun <T : AdEvent<*>> addEventListener(eventType: EventType<T>, eventListener: AdEventListener) {
        if (!eventListenersMap.containsKey(eventType)) {
            eventListenersMap[eventType] = CopyOnWriteArrayList()
        }
        eventListenersMap[eventType]?.add(eventListener)
    }

    /**
     * Releases the state holder and drops the player, but keeps both integrations until initialize
     * replaces them.
     */
    fun destroy() {
        reset()
        player = null
    }

    /**
     * Delivers only to listeners registered for exactly this type; a type with no entry is
     * ignored.
     */
    override fun <T : AdEvent<*>> dispatchAdBreakEvent(
        type: EventType<T>,
        adBreak: AdBreak?,
        adData: Map<String, String>?,
        adError: AdError?
    ) {
        if (eventListenersMap.containsKey(type)) {
            eventListenersMap[type]?.forEach {
                it?.onAdBreakEvent(type, adBreak, adData, adError)
            }
        }
    }

    override fun <T : AdEvent<*>> dispatchAdEvent(
        type: EventType<T>,
        ad: Ad?,
        adData: Map<String, String>?,
        adError: AdError?
    ) {
        if (eventListenersMap.containsKey(type)) {
            eventListenersMap[type]?.forEach {
                it?.onAdEvent(type, ad, adData, adError)
            }
        }
    }

    val currentAdBreak: AdBreak?
        get() {
            val stateHolder = this.stateHolder
            return if (stateHolder != null) stateHolder.currentAdBreak else player?.ads?.currentAdBreak
        }

    /**
     * Yields an empty list when the holder or player.ads reports null, or when no player is set.
     */
    val currentAds: List<Ad>
        get() {
            val stateHolder = this.stateHolder
            return if (stateHolder != null) {
                stateHolder.currentAds ?: listOf()
            } else {
                player?.ads?.currentAds ?: listOf()
            }
        }

    val omid: Omid?
        get() {
            return player?.ads?.omid
        }

    /**
     * Unlike the other state getters there is no player.ads fallback, so with no state holder this
     * is always empty.
     */
    val scheduledAdBreaks: List<AdBreak>
        get() {
            return stateHolder?.pendingAdBreaks ?: listOf()
        }

    /**
     * Calling destroy first releases any holder built for a previous player before the new player
     * is stored.
     */
    fun initialize(player: Player, ima: GoogleImaIntegration?, dai: GoogleDaiIntegration?) {
        destroy()
        imaIntegration = ima
        daiIntegration = dai
        this.player = player
    }

    /**
     * Asks the holder first, then player.ads, and gives false when neither is available.
     */
    val isPlaying: Boolean
        get() = stateHolder?.isPlaying ?: player?.ads?.isPlaying ?: false

    fun removeAllEventsListener(eventListener: AdEventListener) {
        for (imaAdEventType in ALL_IMA_AD_EVENTS) {
            removeEventListener(imaAdEventType, eventListener)
        }
        for (adEventType in ALL_AD_EVENTS) {
            removeEventListener(adEventType, eventListener)
        }
    }

    /**
     * Removes one occurrence; when the list becomes empty the key is dropped too, so a later
     * dispatch finds no entry.
     */
    override fun <T : AdEvent<*>> removeEventListener(eventType: EventType<T>, eventListener: AdEventListener) {
        if (eventListenersMap.containsKey(eventType)) {
            eventListenersMap[eventType]?.remove(eventListener)
            if (eventListenersMap[eventType]?.isEmpty() == true) {
                eventListenersMap.remove(eventType)
            }
        }
    }

    fun reset() {
        stateHolder?.release()
        stateHolder = null
    }

    /**
     * The description is always forwarded to player.ads; an IMA description also swaps in a fresh
     * IMA wrapper, replacing any DAI or generic holder, but only when an IMA integration was
     * passed to initialize.
     */
    fun schedule(adDescription: AdDescription?) {
        val player = this.player ?: return

        if (isIMAAdDescription(adDescription)) {
            imaIntegration?.let {
                stateHolder?.release()
                stateHolder = GoogleImaAdsWrapper(player, it, this)
            }
        }

        player.ads.schedule(adDescription)
    }

    /**
     * The holder is cleared before the player check, so with no player the wrapper is left with no
     * state holder. DAI is tested before IMA, and when the matching integration is null no holder
     * is set; only sources that are neither get the generic wrapper. Example: a source whose first
     * entry uses Google DAI while dai is null leaves stateHolder null, so currentAds reads
     * player.ads.
     */
    fun setSource(source: SourceDescription?) {
        stateHolder?.release()
        stateHolder = null

        val player = this.player ?: return

        when {
            isDAISource(source) -> {
                daiIntegration?.let {
                    stateHolder = GoogleDaiAdsWrapper(player, it, this)
                }
            }

            isIMASource(source) -> {
                imaIntegration?.let {
                    stateHolder = GoogleImaAdsWrapper(player, it, this)
                }
            }

            else -> {
                stateHolder = AdsApiEventWrapper(player, this)
            }
        }
    }

    /**
     * Skipping goes straight to player.ads and bypasses any state holder.
     */
    fun skip() {
        player?.ads?.skip()
    }

    /**
     * Both arrays are shared by addAllEventsListener and removeAllEventsListener, so the two
     * methods always cover the same event types.
     */
    companion object {
        val ALL_IMA_AD_EVENTS = arrayOf<GoogleImaAdEventType>(
            GoogleImaAdEventType.LOADED,
            GoogleImaAdEventType.AD_BREAK_STARTED,
            GoogleImaAdEventType.STARTED,
            GoogleImaAdEventType.FIRST_QUARTILE,
            GoogleImaAdEventType.MIDPOINT,
            GoogleImaAdEventType.THIRD_QUARTILE,
            GoogleImaAdEventType.COMPLETED,
            GoogleImaAdEventType.AD_BREAK_ENDED,
            GoogleImaAdEventType.SKIPPED,
            GoogleImaAdEventType.AD_ERROR,
            GoogleImaAdEventType.AD_BUFFERING,
            GoogleImaAdEventType.AD_BREAK_FETCH_ERROR,
            GoogleImaAdEventType.CONTENT_PAUSE_REQUESTED,
            GoogleImaAdEventType.CONTENT_RESUME_REQUESTED,
            GoogleImaAdEventType.CLICKED,
            GoogleImaAdEventType.TAPPED,
            GoogleImaAdEventType.ICON_TAPPED,
            GoogleImaAdEventType.ICON_FALLBACK_IMAGE_CLOSED
        )

        val ALL_AD_EVENTS = arrayOf<EventType<out AdEvent<*>>>(
            AdsEventTypes.AD_LOADED,
            AdsEventTypes.ADD_AD,
            AdsEventTypes.AD_BEGIN,
            AdsEventTypes.AD_FIRST_QUARTILE,
            AdsEventTypes.AD_MIDPOINT,
            AdsEventTypes.AD_THIRD_QUARTILE,
            AdsEventTypes.AD_IMPRESSION,
            AdsEventTypes.AD_END,
            AdsEventTypes.ADD_AD_BREAK,
            AdsEventTypes.REMOVE_AD_BREAK,
            AdsEventTypes.AD_BREAK_CHANGE,
            AdsEventTypes.AD_BREAK_BEGIN,
            AdsEventTypes.AD_BREAK_END,
            AdsEventTypes.AD_SKIP,
            AdsEventTypes.AD_ERROR,
        )
    }
}
