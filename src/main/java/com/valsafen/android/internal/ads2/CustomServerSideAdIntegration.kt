/*
 * Keeps the ads and ad breaks that a server-side ad integration reports, and turns each change in
 * their state into ad events. Ads and breaks are created through this class and recorded in ads
 * and adBreaks. Later begin, progress, skip, end, update and remove calls accept only objects
 * found in those lists. currentAds holds ads that have started and not finished, and
 * currentAdBreak follows the break of the most recently begun ad. setSource, resetSource, skip and
 * destroy forward to the handler when one is set, and route failures either to ad error events or
 * to the content player's error dispatcher.
 */
package com.valsafen.android.internal.ads2

import android.util.Log
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.AdBreakInit
import com.valsafen.android.api.ads.AdInit
import com.valsafen.android.api.ads.ServerSideAdIntegrationController
import com.valsafen.android.api.ads.ServerSideAdIntegrationHandler
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.ads.AdEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.event.EventDispatcherImpl
import com.valsafen.android.internal.events.ErrorEventImpl
import com.valsafen.android.internal.flow.AdIntegrationException
import com.valsafen.android.internal.player.ContentPlayerErrorDispatcher
import com.valsafen.android.internal.adevents.AdAddedEvent
import com.valsafen.android.internal.adevents.AdBeginEventImpl
import com.valsafen.android.internal.adevents.AdBreakAddedEvent
import com.valsafen.android.internal.adevents.AdBreakBeginEvent
import com.valsafen.android.internal.adevents.AdBreakEndEvent
import com.valsafen.android.internal.adevents.AdBreakRemovedEvent
import com.valsafen.android.internal.adevents.AdEndEvent
import com.valsafen.android.internal.adevents.AdErrorEvent
import com.valsafen.android.internal.adevents.AdFirstQuartileEvent
import com.valsafen.android.internal.adevents.AdMidpointEvent
import com.valsafen.android.internal.adevents.AdRemovedEvent
import com.valsafen.android.internal.adevents.AdSkipEvent
import com.valsafen.android.internal.adevents.AdThirdQuartileEvent
import java.util.Date
import kotlin.math.max

internal class CustomServerSideAdIntegration(
    override val integration: String
) : EventDispatcherImpl<AdEvent<*>>(),
    ServerSideAdIntegrationController {
    /**
     * With no handler, setSource returns the source unchanged, and resetSource and skip do
     * nothing.
     */
    var handler : ServerSideAdIntegrationHandler? = null
    var errorDispatcher: ContentPlayerErrorDispatcher? = null

    override val ads: MutableList<AbstractAd> = mutableListOf()

    override val adBreaks: MutableList<AdBreakImpl> = mutableListOf()

    val scheduledAdBreaks: List<AdBreakImpl> get() = adBreaks.filter { !it.played }
    val scheduledAds: List<AbstractAd> get() = adBreaks.flatMap { it.scheduledAds }

    /**
     * A LinkedHashSet keeps start order, so firstOrNull in error and skip picks the earliest
     * started ad that is still playing.
     */
    val currentAds: MutableSet<AbstractAd> = LinkedHashSet()
    val isAdPlaying: Boolean get() = currentAds.isNotEmpty()

    /**
     * Keeps track of the current ad break.
     */
    private var currentAdBreak: AdBreakImpl? = null

    fun getCurrentAdBreak(): AdBreakImpl? = currentAdBreak

    override fun error(error: Throwable) {
        // This is a non-fatal path: the error event carries the first playing ad, or null when no
        // ad has started.
        dispatchEvent(AdErrorEvent(Date(), currentAds.firstOrNull(), error.message))
    }

    override fun fatalError(error: Throwable, code: ErrorCode) {
        val playerError = ValsaFenException(
            code,
            error.message ?: "Unknown error in server-side ad integration \"${integration}\"",
            error
        )
        // If no errorDispatcher is set, the fatal error is built but never reported.
        errorDispatcher?.dispatchErrorEvent(ErrorEventImpl(Date(), playerError))
    }

    override fun beginAd(ad: Ad) {
        val customAd = ad.toCustomAd()
        // Repeated begin calls for a playing ad are ignored, so the break's beginAd and the begin
        // event run once per start.
        if (currentAds.contains(customAd)) {
            return // Already started
        }
        currentAds.add(customAd)
        customAd.adBreak.beginAd(customAd)
        // When the ad belongs to a different break than the current one, this emits an end event
        // for the old break before the begin event for the new one.
        setCurrentAdBreak(customAd.adBreak)
        dispatchEvent(AdBeginEventImpl(Date(), customAd))
    }

    override fun updateAd(
        ad: Ad,
        props: AdInit
    ) {
        val customAd = ad.toCustomAd()
        customAd.update(props)
    }

    override fun updateAdProgress(
        ad: Ad,
        progress: Double
    ) {
        val customAd = ad.toCustomAd()
        if (!currentAds.contains(customAd)) {
            throw IllegalStateException("Cannot update ad progress on a non-started ad")
        }
        val previousProgress = customAd.progress
        // Progress never moves backwards. For example, if the previous value is 0.2 and a call
        // passes 0.8, all three thresholds are crossed and the quartile, midpoint and
        // third-quartile events fire in that order. A later call with 0.5 keeps 0.8 and fires
        // nothing.
        val newProgress = max(previousProgress, progress)
        customAd.progress = newProgress

        if (previousProgress < 0.25 && newProgress >= 0.25) {
            dispatchEvent(AdFirstQuartileEvent(Date(), customAd))
        }
        if (previousProgress < 0.5 && newProgress >= 0.5) {
            dispatchEvent(AdMidpointEvent(Date(), customAd))
        }
        if (previousProgress < 0.75 && newProgress >= 0.75) {
            dispatchEvent(AdThirdQuartileEvent(Date(), customAd))
        }
    }

    override fun skipAd(ad: Ad) {
        val customAd = ad.toCustomAd()
        if (!currentAds.contains(customAd)) {
            return // Already ended
        }
        customAd.played = true
        // This is read before onAdFinished, which uses it to decide whether the break has ended.
        val hasMoreAdsAfter = customAd.adBreak.hasMoreAdsAfter(customAd)
        dispatchEvent(AdSkipEvent(Date(), customAd))
        onAdFinished(customAd, hasMoreAdsAfter)
    }

    override fun endAd(ad: Ad) {
        val customAd = ad.toCustomAd()
        if (!currentAds.contains(customAd)) {
            return // Already complete
        }
        customAd.played = true
        val hasMoreAdsAfter = customAd.adBreak.hasMoreAdsAfter(customAd)
        dispatchEvent(AdEndEvent(Date(), customAd))
        onAdFinished(customAd, hasMoreAdsAfter)
    }

    suspend fun destroy() {
        // The handler is cleared before its destroy runs, so later calls already see no handler
        // even if destroy throws.
        val handler_ = handler
        handler = null
        if (handler_ != null) {
            try {
                handler_.destroy()
            } catch (e: AdIntegrationException) {
                // Ignored without logging
            } catch (e: Throwable) {
                Log.w("ServerSideAdIntegration", "Ignoring exception during destroy", e)
            }
        }
        // Ads are removed while listeners are still attached, so their removal and break-end
        // events are still delivered.
        removeAllAds()
        setCurrentAdBreak(null)
        errorDispatcher = null
        removeAllEventListeners()
    }

    suspend fun setSource(source: SourceDescription): SourceDescription? {
        // A null result means the handler failed and a fatal error was reported.
        val handler_ = handler ?: return source // no handler, just pass through the source
        return try {
            handler_.setSource(source)
        } catch (e: Throwable) {
            fatalError(e, ErrorCode.AD_ERROR)
            null
        }
    }

    suspend fun resetSource() {
        val handler_ = handler ?: return // no handler, nothing to reset
        try {
            handler_.resetSource()
        } catch (e: AdIntegrationException) {
            // An AdIntegrationException here clears all local ads instead of raising a fatal
            // error.
            removeAllAds()
        } catch (e: Throwable) {
            fatalError(e, ErrorCode.AD_ERROR)
        }
    }

    fun skip() {
        val handler_ = handler ?: return // no handler, cannot skip
        val ad = currentAds.firstOrNull() ?: return // nothing to skip
        try {
            handler_.skipAd(ad)
        } catch (e: AdIntegrationException) {
            // Skip the ad directly instead
            skipAd(ad)
        } catch (e: Throwable) {
            // Apart from the AdIntegrationException case, which skips the ad locally, a failed
            // skip only produces a non-fatal ad error event.
            error(e)
        }
    }

    override fun createAdBreak(props: AdBreakInit): AdBreakImpl {
        // The time offset is truncated with toInt, so 12.9 becomes 12, and break lookup compares
        // these integers.
        val timeOffset = props.timeOffset?.toInt() ?: throw IllegalArgumentException("Missing timeOffset for ad break")
        val adBreak = AdBreakImpl(
            integration,
            timeOffset,
            props
        )
        adBreaks.add(adBreak)
        dispatchEvent(AdBreakAddedEvent(Date(), adBreak))
        return adBreak
    }

    override fun updateAdBreak(
        adBreak: AdBreak,
        props: AdBreakInit
    ) {
        val customAdBreak = adBreak.toCustomAdBreak()
        customAdBreak.update(props)
    }

    override fun createAd(
        props: AdInit,
        adBreak: AdBreak?
    ): Ad {
        // Without an explicit break, the ad joins an existing break at the same integer offset or
        // gets a new break at that offset, with 0 as the default. For example, ads at 10.4 and
        // 10.9 share the break at 10.
        val adBreak_ = adBreak?.toCustomAdBreak() ?: getOrCreateAdBreak(
            AdBreakInit(
                timeOffset = props.timeOffset?.toInt() ?: 0
            )
        )
        // The type must be exactly "linear" or "nonlinear". Any other value throws before anything
        // is registered.
        val ad = when (props.type) {
            "linear" -> {
                LinearAdImpl(
                    integration,
                    adBreak_,
                    props
                )
            }

            "nonlinear" -> {
                NonLinearAdImpl(
                    integration,
                    adBreak_,
                    props
                )
            }

            else -> {
                throw IllegalArgumentException("init.type must be linear or nonlinear")
            }
        }

        adBreak_.addAd(ad)
        ads.add(ad)
        dispatchEvent(AdAddedEvent(Date(), ad))
        return ad
    }

    override fun removeAd(ad: Ad) {
        val ad_ = ad.toCustomAd()
        // This must be computed before the ad leaves its break, because afterwards the ad is no
        // longer in that break.
        val hasMoreAdsAfter = ad_.adBreak.hasMoreAdsAfter(ad_)
        ads.remove(ad_)
        ad_.adBreak.removeAd(ad_)
        dispatchEvent(AdRemovedEvent(Date(), ad_.adBreak))
        // Removing an ad that is playing finishes it. This can also end the current break when
        // nothing else is playing and no ads follow.
        onAdFinished(ad_, hasMoreAdsAfter)
    }

    override fun removeAllAds() {
        // The list is iterated as a copy because removeAdBreak removes entries from adBreaks.
        for (adBreak in adBreaks.toList()) {
            removeAdBreak(adBreak)
        }
    }

    override fun removeAdBreak(adBreak: AdBreak) {
        val adBreak_ = adBreak.toCustomAdBreak()
        // Remove all ads from the ad break
        for (ad in adBreak.ads.toList()) {
            removeAd(ad)
        }
        adBreaks.remove(adBreak_)
        dispatchEvent(AdBreakRemovedEvent(Date(), adBreak))
    }

    fun Ad.toCustomAd(): AbstractAd {
        // Membership is checked before the cast, so objects created elsewhere fail with
        // IllegalStateException instead of a ClassCastException.
        return if (ads.contains(this)) {
            this as AbstractAd
        } else {
            throw IllegalStateException("Ad does not belong to this integration")
        }
    }

    fun AdBreak.toCustomAdBreak(): AdBreakImpl {
        return if (adBreaks.contains(this)) {
            this as AdBreakImpl
        } else {
            throw IllegalStateException("Ad break does not belong to this integration")
        }
    }

    fun getOrCreateAdBreak(init: AdBreakInit): AdBreakImpl {
        val timeOffset = init.timeOffset?.toInt() ?: throw IllegalArgumentException("Missing timeOffset for ad break")
        return findAdBreakAt(timeOffset) ?: createAdBreak(init)
    }

    fun findAdBreakAt(time: Int): AdBreakImpl? {
        return adBreaks.find { it.timeOffset == time }
    }

    fun onAdFinished(
        ad: AbstractAd,
        clearAdBreak: Boolean
    ) {
        currentAds.remove(ad)
        val adBreak = ad.adBreak
        // The break ends only when no started ad remains, it is the current break, and no ads
        // follow the finished one. For a break with ads A and B, ending A keeps the break current,
        // while ending B marks it played.
        if (currentAds.isEmpty() && currentAdBreak === adBreak && !clearAdBreak) {
            // If this was the last playing ad of the current ad break and no more ads follow it,
            // assume the ad break has finished playing. Setting it here to null also triggers
            // the AdBreakEndEvent.
            adBreak.setPlayed()
            setCurrentAdBreak(null)
        }
    }

    fun setCurrentAdBreak(adBreak: AdBreakImpl?) {
        // Setting the same break again is a no-op, which prevents duplicate begin and end events.
        if (currentAdBreak == adBreak) {
            return
        }
        currentAdBreak?.let { oldAdBreak ->
            dispatchEvent(AdBreakEndEvent(Date(), oldAdBreak))
        }
        currentAdBreak = adBreak
        adBreak?.let { newAdBreak ->
            dispatchEvent(AdBreakBeginEvent(Date(), newAdBreak))
        }
    }
}
