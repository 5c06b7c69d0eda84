/*
 * Presents IMA ads through the player's content-player interface: the class routes calls to a
 * backing player, which starts as a dummy player, while an AdsController runs IMA playback inside
 * the view's content and ad containers. Getters such as time, duration, volume and ready state
 * prefer the controller's ad-side value and fall back to the routed player when it has none. Ad
 * descriptions from setSource or schedule go to an AdScheduler that is created on first use; when
 * a source is due it calls onAdSourceDue, which builds an AdsRequest and passes it through
 * requestAds. setup must run before schedule or requestAds, which otherwise throw; reset discards
 * the scheduler, and destroy clears the setup flag and unregisters the fullscreen listener.
 */
package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.AdProgressInfo
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.valsafen.android.ads.ima.R
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.ima.GoogleImaConfiguration
import com.valsafen.android.api.ads.ima.GoogleImaIntegration
import com.valsafen.android.api.fullscreen.FullScreenChangeListener
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.addescription.AdDescription
import com.valsafen.android.api.source.addescription.GoogleImaAdDescription
import com.valsafen.android.internal.ads.AdsIntegration
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.events.PlayEventImpl
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.contentplayer.DummyContentPlayer
import com.valsafen.android.internal.contentplayer.PlayerImpl
import com.valsafen.android.internal.contentplayer.RoutedPlayer
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener
import java.util.Date

internal class GoogleImaIntegrationImpl constructor(
    private val valsafenView: ValsaFenView,
    googleImaConfiguration: GoogleImaConfiguration) :
    RoutedPlayer(DummyContentPlayer()),
    GoogleImaIntegration, AdsIntegration, AdScheduler.AdSourceListener, FullScreenChangeListener, LifeCycleListener, RoutableIntegration {

    /**
     * Holds this same instance; getContentPlayer returns it, so callers get the ad-aware wrapper
     * rather than the backing player.
     */
    private val self: GoogleImaIntegrationImpl

    private val adsController: AdsController

    private var adsRenderingSettings: AdsRenderingSettings? = null

    private var adScheduler: AdScheduler? = null

    private var setUp = false

    init {
        self = this

        // The view's player, its ads and its network are cast to concrete implementations, so any
        // other implementation throws ClassCastException here.
        val playerImpl = valsafenView.player as PlayerImpl
        adsController = AdsController(
            valsafenView.context,
            backingPlayer,
            playerImpl.ads as AdsImpl,
            playerImpl.network as DefaultNetwork,
            playerImpl.contentPlayerRegistry,
            valsafenView.findViewById(R.id.theo_content_player_container),
            valsafenView.findViewById(R.id.theo_ads_container),
            googleImaConfiguration.imaSdkSettings
        )
        // Paired with the removal in destroy; the callbacks only tell the controller to
        // re-evaluate its layout.
        valsafenView.fullScreenManager.addFullScreenChangeListener(this)
    }

    override fun schedule(adDescription: AdDescription) {
        // Descriptions that are not Google IMA are ignored without error.
        schedule(adDescription as? GoogleImaAdDescription ?: return)
    }

    override fun schedule(googleImaAdDescription: GoogleImaAdDescription) {
        if (!setUp) {
            throw RuntimeException("Trying to use GoogleImaIntegration before it's setup, did you forgot to call addIntegration(GoogleImaIntegration) ?")
        }
        if (adScheduler == null) {
            // Built lazily against the current backing player; reset nulls it, so the next
            // schedule call creates a fresh one.
            adScheduler = AdScheduler(backingPlayer, this)
        }
        val time = adScheduler!!.parseTimeOffset(googleImaAdDescription.timeOffset)
        // An immediate ad starts only for a zero offset while the scheduler's clock is still at or
        // before zero, for example a preroll scheduled before playback has advanced.
        if (time == 0.0 && time >= adScheduler!!.currentTime) {
            adsController.startImmediateAd()
        }
        adScheduler!!.scheduleAdSource(time, googleImaAdDescription.sources, googleImaAdDescription.timeOffset)
    }

    override fun onAdSourceDue(adSource: String) {
        // Created only on the first due source, so playAdsAfterTime keeps the position from that
        // moment for every later request. For example, if the first source fires at 30.0 s, all
        // later requests reuse 30.0 unless setAdsRenderingSettings replaces the settings.
        if (adsRenderingSettings == null) {
            adsRenderingSettings = ImaSdkFactory.getInstance()
                .createAdsRenderingSettings()
            adsRenderingSettings!!.setPlayAdsAfterTime(backingPlayer.currentTime)
        }

        val request = ImaSdkFactory.getInstance().createAdsRequest()
        request.setAdTagUrl(adSource)
        request.setAdWillPlayMuted(backingPlayer.isMuted)
        // Goes through requestAds, so the setup check applies here too.
        requestAds(request, adsRenderingSettings)
    }

    override fun destroy(detachOnly: Boolean, callback: ResultCallback<Void?>?) {
        // Cleared first so that schedule and requestAds throw after teardown.
        setUp = false
        valsafenView.fullScreenManager.removeFullScreenChangeListener(this)
        adsController.destroy()
        super.destroy(detachOnly, callback)
    }

    override fun focus() {
        adsController.focus()
    }

    override fun getAdsRenderingSettings(): AdsRenderingSettings? {
        return adsRenderingSettings
    }

    override fun getBackingPlayer(): ContentPlayer {
        return player
    }

    override fun getContentPlayer(): ContentPlayer {
        return self
    }

    override fun getCurrentAdBreak(): AdBreak? {
        return adsController.currentAdBreak
    }

    override fun getCurrentAds(): List<Ad> {
        return adsController.currentAdBreak?.ads ?: emptyList()
    }

    override fun getCurrentTime(): Double {
        val adProgressInfo: AdProgressInfo? = adsController.adProgressInfo
        // While an ad reports progress, the reported time is the ad's own position, not the
        // content position.
        return adProgressInfo?.currentTime ?: super.getCurrentTime()
    }

    override fun getDuration(): Double {
        val adProgressInfo: AdProgressInfo? = adsController.adProgressInfo
        return adProgressInfo?.duration ?: super.getDuration()
    }

    override fun getReadyState(): ReadyState {
        return adsController.readyState ?: super.getReadyState()
    }

    override fun getScheduledAds(): List<Ad> {
        return emptyList()
    }

    override fun getType(): IntegrationType {
        return IntegrationType.GOOGLE_IMA
    }

    override fun getVolume(): Double {
        return adsController.volume ?: super.getVolume()
    }

    override fun isAdPlaying(): Boolean {
        return adsController.isAdPlaying
    }

    override fun isMuted(): Boolean {
        return adsController.isMuted ?: super.isMuted()
    }

    override fun isPaused(): Boolean {
        // While an ad is loading or playing, the paused state reflects the ad rather than the
        // content.
        return if (adsController.isAdLoading || adsController.isAdPlaying) {
            adsController.isPausedAd
        } else {
            super.isPaused()
        }
    }

    override fun onEnterFullScreen() {
        adsController.onFullScreenChanged()
    }

    override fun onExitFullScreen() {
        adsController.onFullScreenChanged()
    }

    override fun onTPVActivityPause() {
        adsController.onActivityPaused()
    }

    override fun onTPVActivityResume() {
        adsController.onFullScreenChanged()
    }

    override fun pause() {
        // The ad pause is always forwarded; content is paused only when no ad is loading or
        // playing, so content stays untouched under an active ad.
        adsController.pauseAd()
        if (!(adsController.isAdLoading || adsController.isAdPlaying)) {
            super.pause()
        }
    }

    override fun play() {
        // Ads due at the current position are played instead of resuming content
        if (adScheduler != null && adScheduler!!.fireDueAds(adScheduler!!.player.currentTime)) {
            // A play event with time 0.0 is dispatched before the due ad is replayed, because
            // content play is never reached on this path.
            dispatchEvent(PlayEventImpl(Date(), 0.0))
            adsController.replayAd(true)
        } else {
            adsController.playAd()
            if (!(adsController.isAdLoading || adsController.isAdPlaying)) {
                // Content resumes only when playAd left no ad loading or playing.
                super.play()
            }
        }
    }

    override fun requestAds(
        adsRequest: AdsRequest,
        adsRenderingSettings: AdsRenderingSettings?) {
        if (!setUp) {
            throw RuntimeException("Trying to use GoogleImaIntegration before it's setup, did you forgot to call addIntegration(GoogleImaIntegration) ?")
        }
        // Precedence is the argument, then the stored settings, then fresh settings starting at
        // the current content time. A fresh object is used for this request only and is never
        // stored.
        var newRenderingSettings = adsRenderingSettings
        if (newRenderingSettings == null) {
            if (this.adsRenderingSettings != null) {
                newRenderingSettings = this.adsRenderingSettings
            } else {
                newRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
                newRenderingSettings.setPlayAdsAfterTime(backingPlayer.currentTime)
            }
        }
        adsController.requestAds(adsRequest, newRenderingSettings)
    }

    override fun reset(callback: ResultCallback<Void?>?) {
        adsController.reset()
        if (adScheduler != null) {
            // The scheduler is reset before it is dropped, so its pending sources are released
            // before the routed player resets.
            adScheduler!!.reset()
            adScheduler = null
        }
        super.reset(callback)
    }

    override fun setAdsRenderingSettings(adsRenderingSettings: AdsRenderingSettings?) {
        this.adsRenderingSettings = adsRenderingSettings
    }

    override fun setBackingPlayer(value: ContentPlayer) {
        // The controller and scheduler are re-pointed before the swap, so they never keep reading
        // from the old player.
        adsController.setBackingPlayer(value)
        if (adScheduler != null) {
            adScheduler!!.player = value
        }
        swapPlayer(value)
    }

    override fun setCurrentTime(currentTime: Double) {
        super.setCurrentTime(currentTime)
    }

    override fun setMuted(muted: Boolean) {
        super.setMuted(muted)
        // The mute state goes to both the content player and the ad side, so muting holds across
        // ad and content switches.
        adsController.isMuted = muted
    }

    override fun setSource(source: SourceDescription?, config: ValsaFenConfig,
                           callback: ResultCallback<Void?>?) {
        // Each IMA description is scheduled before the content source is set. If setup was not
        // called, the first one throws and super.setSource never runs.
        if (source != null && source.ads.isNotEmpty()) {
            for (description in source.ads) {
                if (description is GoogleImaAdDescription) {
                    schedule(description)
                }
            }
            super.setSource(source, config, callback)
        } else {
            super.setSource(source, config, callback)
        }
    }

    override fun setVolume(volume: Double) {
        super.setVolume(volume)
        // Volume is mirrored to the ad side in the same way as mute.
        adsController.volume = volume
    }

    override fun setup() {
        if (!setUp) {
            setUp = true
        }
    }

    override fun skip() {
        adsController.skip()
    }
}
