/*
 * Turns Google DAI events from player.ads into ad and ad-break events on an AdEventDispatcher,
 * keeping its own model of breaks (AdBreakState in adBreaks) and ads (InternalDaiAd). Cue points
 * seed breaks by start time. Playback events find or create the active break and fill its ad slots
 * on first sight. They then set currentAd and activeAdBreak before dispatching, and AD_BREAK_ENDED
 * clears both. AD_PROGRESS marks the active break played, which removes it from pendingAdBreaks.
 * Interactive events are forwarded with the current ad or break, and endCurrentAd emits closing
 * events for whatever is still active.
 */
package com.valsafen.android.internal.ads.wrapper

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.dai.GoogleDaiIntegration
import com.valsafen.android.api.ads.ima.GoogleImaAdErrorEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType.*
import com.valsafen.android.api.ads.wrapper.AdEventDispatcher
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.player.Player
import model.AdBreakState
import theoadswrapper.model.InternalDaiAd

class GoogleDaiAdsWrapper(player: Player,
                          private val daiIntegration: GoogleDaiIntegration,
                          private val eventDispatcher: AdEventDispatcher) : BaseAdsWrapper() {

    companion object {
        /**
         * These types are routed to onAdEvent, and dispatchAdEvents also uses them to decide
         * whether synthesized break and ad start events may fire.
         */
        private val PLAYBACK_EVENT_TYPES = arrayOf(GoogleImaAdEventType.STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED)
        /**
         * All of these go to onAdErrorEvent, but only SKIPPED, AD_ERROR, AD_BUFFERING and
         * AD_BREAK_FETCH_ERROR are forwarded; the rest are received and ignored.
         */
        private val INTERACTIVE_EVENT_TYPES = arrayOf(GoogleImaAdEventType.SKIPPED, AD_ERROR, AD_BUFFERING, AD_BREAK_FETCH_ERROR, CLICKED,
            TAPPED, ICON_TAPPED, ICON_FALLBACK_IMAGE_CLOSED)

        /**
         * Adds one break per cue point whose whole-second start is not known yet. Example: a cue
         * of 30500 to 45500 ms gives startTime 30.5 and offset 30, with an integer duration of 15
         * and a fractional one of 15.0. Two cue points starting within the same second therefore
         * yield one break.
         */
        private fun onCuePointsChanged(wrapper: GoogleDaiAdsWrapper, event: GoogleImaAdEvent) {
            for (cuePoint in wrapper.daiIntegration.getCuePoints()) {
                // cue point times are in milliseconds
                val startTime = cuePoint.startTimeMs * 0.001
                if (wrapper.adBreaks.none { it.timeOffset == startTime.toInt() }) {
                    wrapper.adBreaks += AdBreakState(
                            (cuePoint.endTimeMs * 0.001 - cuePoint.startTimeMs * 0.001).toInt(),
                            cuePoint.endTimeMs * 0.001 - startTime,
                            startTime.toInt(), null)
                }
            }
        }

        private fun onAdEvent(wrapper: GoogleDaiAdsWrapper, event: GoogleImaAdEvent) {
            when (event.type as GoogleImaAdEventType) {
                GoogleImaAdEventType.STARTED -> wrapper.adBreakStarted = true
                GoogleImaAdEventType.AD_BREAK_ENDED -> wrapper.adBreakStarted = false
                else -> {}
            }
            event.ad?.let { ad ->
                val startTime = ad.imaAd.adPodInfo.timeOffset
                // Uses the active break first. Otherwise it takes the first unplayed break whose
                // offset equals the pod's timeOffset truncated to seconds. Failing both, it
                // creates a new break at the player's current whole second, sized by the pod's
                // maxDuration.
                var adBreakState = wrapper.activeAdBreak as AdBreakState? ?:
                    wrapper.adBreaks.find { it.timeOffset == startTime.toInt() && !it.played }
                if (adBreakState == null) {
                    adBreakState = AdBreakState(
                        ad.imaAd.adPodInfo.maxDuration.toInt(),
                        ad.imaAd.adPodInfo.maxDuration,
                        wrapper.player.currentTime.toInt(), ad.imaAd.adPodInfo)
                    wrapper.adBreaks += adBreakState
                } else if (adBreakState.adPodInfo == null) {
                    adBreakState.adPodInfo = ad.imaAd.adPodInfo
                }
                // Slots are created once per break, sized by totalAds; an empty list marks the
                // first ad of the break, which later triggers AD_BREAK_STARTED.
                val adBreakStarted = adBreakState.ads.isEmpty()
                if (adBreakStarted) {
                    for (i in 0 until ad.imaAd.adPodInfo.totalAds) {
                        adBreakState.ads.add(InternalDaiAd(adBreakState))
                    }
                }
                // adPosition is 1-based, so position 2 of a 3-ad pod maps to slot index 1.
                val adIndex = ad.imaAd.adPodInfo.adPosition - 1
                val adState = adBreakState.ads[adIndex] as InternalDaiAd
                var adStarted = false
                // State is set to 2 below, so a slot is filled and adStarted is true only on the
                // first event for it; later quartile events reuse the filled slot.
                if (adState.state != 2) {
                    // fill the ad from the IMA ad the first time it plays
                    adState.daiAd = ad
                    val imaAd = ad.imaAd
                    val adId = imaAd.adId
                    imaAd.vastMediaWidth
                    imaAd.vastMediaHeight
                    imaAd.duration
                    adState.id = adId
                    adState.companions = ArrayList()
                    adState.skipOffset = -1
                    adState.state = 2
                    adStarted = true
                }
                wrapper.currentAd = adState
                wrapper.activeAdBreak = adBreakState

                // Must run after currentAd and activeAdBreak are assigned, because
                // dispatchAdEvents reads both fields.
                wrapper.dispatchAdEvents(event.type as GoogleImaAdEventType, adBreakStarted, adStarted, event.adData)
            }
        }

        private fun onAdErrorEvent(wrapper: GoogleDaiAdsWrapper, event: GoogleImaAdEvent) {
            // Null for events that are not GoogleImaAdErrorEvent.
            val adError = (event as? GoogleImaAdErrorEvent)?.adError
            val type = event.type as GoogleImaAdEventType
            when (type) {
                GoogleImaAdEventType.SKIPPED, GoogleImaAdEventType.AD_ERROR, GoogleImaAdEventType.AD_BUFFERING ->
                    wrapper.eventDispatcher.dispatchAdEvent(type, wrapper.currentAd, event.adData, adError)
                GoogleImaAdEventType.AD_BREAK_FETCH_ERROR ->
                    wrapper.eventDispatcher.dispatchAdBreakEvent(type, wrapper.activeAdBreak, event.adData, adError)
                else -> {}
            }
        }

        /**
         * currentAd is cleared first, so no COMPLETED is synthesized here. The break event is
         * dispatched before activeAdBreak is nulled because dispatchAdEvents reads it; with no
         * active break, nothing is dispatched.
         */
        private fun onAdBreakEnded(wrapper: GoogleDaiAdsWrapper, event: GoogleImaAdEvent) {
            wrapper.adBreakStarted = false
            wrapper.currentAd = null
            (wrapper.activeAdBreak as AdBreakState?)?.let {
                it.maxRemainingDuration = 0.0
                wrapper.dispatchAdEvents(event.type as GoogleImaAdEventType, false, false, event.adData)
                wrapper.activeAdBreak = null
            }
        }

        private fun onAdProgress(wrapper: GoogleDaiAdsWrapper, event: GoogleImaAdEvent) {
            // The break only counts as played once player time is past zero.
            if (wrapper.player.currentTime > 0) {
                (wrapper.activeAdBreak as AdBreakState?)?.apply {
                    played = true
                }
            }
        }
    }

    /**
     * The slot last touched by onAdEvent, cleared by onAdBreakEnded and endCurrentAd.
     */
    private var currentAd : InternalDaiAd? = null

    private val player = player
    private val ads = player.ads

    private val listeners = hashMapOf<GoogleImaAdEventType, EventListener<GoogleImaAdEvent>>()
    private fun registerListener(type: GoogleImaAdEventType, listener: EventListener<GoogleImaAdEvent>) {
        listeners[type] = listener
        ads.addEventListener(type, listener)
    }

    init {
        PLAYBACK_EVENT_TYPES.forEach { type ->
            registerListener(type, EventListener { onAdEvent(this, it) })
        }
        registerListener(AD_BREAK_ENDED, EventListener { onAdBreakEnded(this, it) })
        registerListener(AD_PROGRESS, EventListener { onAdProgress(this, it) })
        registerListener(CUEPOINTS_CHANGED, EventListener { onCuePointsChanged(this, it) })
        INTERACTIVE_EVENT_TYPES.forEach { type ->
            registerListener(type, EventListener { onAdErrorEvent(this, it) })
        }
    }

    override fun release() {
        endCurrentAd()
        listeners.forEach {
            ads.removeEventListener(it.key, it.value)
        }
        listeners.clear()
    }

    /**
     * Holds at most one ad, the current slot.
     */
    override val currentAds: List<Ad>
        get() {
            currentAd?.let {
                return listOf(it)
            }
            return emptyList()
        }

    /**
     * These are breaks not yet marked played by onAdProgress.
     */
    override val pendingAdBreaks: List<AdBreak>
        get() = adBreaks.filterNot { it.played }

    /**
     * The order is AD_BREAK_STARTED, then STARTED, then the event itself for quartiles and
     * COMPLETED. STARTED only fires through adStarted. For example, the first STARTED of a break
     * yields AD_BREAK_STARTED followed by STARTED, while a repeated STARTED for a filled slot
     * yields nothing.
     */
    private fun dispatchAdEvents(type: GoogleImaAdEventType, adBreakStarted: Boolean, adStarted: Boolean, adData: Map<String, String>?) {
        if (type in PLAYBACK_EVENT_TYPES) {
            if (adBreakStarted)
                eventDispatcher.dispatchAdBreakEvent(AD_BREAK_STARTED, activeAdBreak, adData, null)
            if (adStarted)
                eventDispatcher.dispatchAdEvent(STARTED, currentAd, adData, null)
        }
        when (type) {
            AD_BREAK_ENDED ->
                eventDispatcher.dispatchAdBreakEvent(type, activeAdBreak, adData, null)
            FIRST_QUARTILE,
            MIDPOINT,
            THIRD_QUARTILE,
            COMPLETED ->
                eventDispatcher.dispatchAdEvent(type, currentAd, adData, null)
            else -> {}
        }
    }

    /**
     * Emits COMPLETED and AD_BREAK_ENDED only for what is still set, clearing each. A second call
     * therefore emits nothing from this class before the base implementation runs.
     */
    override fun endCurrentAd() {
        currentAd?.let {
            eventDispatcher.dispatchAdEvent(COMPLETED, it, null, null)
            currentAd = null
        }
        activeAdBreak?.let {
            eventDispatcher.dispatchAdBreakEvent(AD_BREAK_ENDED, it, null, null)
            activeAdBreak = null
        }
        super.endCurrentAd()
    }
}
