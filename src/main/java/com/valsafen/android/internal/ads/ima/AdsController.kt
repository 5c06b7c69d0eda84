package com.valsafen.android.internal.ads.ima

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdProgressInfo
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.ads.AdIntegrationKind
import com.valsafen.android.api.event.player.EndedEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.contentplayer.ContentPlayerRegistry
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.omid.OmidImpl
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.render.PlayerRenderer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs IMA client-side ads for the Google IMA integration: loads ads through an IMA AdsLoader,
 * plays each ad's media in its own content player (the IMA VideoAdPlayer), shown above the content
 * in the content player container, and pauses and resumes the backing player when IMA asks.
 * IMA's own ad UI goes in the ads container. IMA events reach the player's ads as ad events.
 */
internal class AdsController(
    private val context: Context,
    private var backingPlayer: ContentPlayer,
    private val ads: AdsImpl,
    private val network: DefaultNetwork,
    private val contentPlayerRegistry: ContentPlayerRegistry,
    contentPlayerContainer: FrameLayout,
    private val adsContainer: FrameLayout,
    private val imaSdkSettings: ImaSdkSettings
) : AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

    private val eventDispatcher = ImaAdEventDispatcher(ads)
    private val callbacks = CopyOnWriteArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    private val adPlayerConfig = ValsaFenConfig.Builder().build()
    private val adLifecycle = LifeCycleDispatcher()

    /**
     * The ad player's view sits above the content's and is shown only while an ad plays.
     */
    private val adViewContainer = FrameLayout(context).apply {
        visibility = View.GONE
        contentPlayerContainer.addView(this, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }
    private var adRenderer: PlayerRenderer? = null
    private var adPlayer: ContentPlayer? = null
    private var adMediaInfo: AdMediaInfo? = null

    /**
     * Created on the first request, so that a view without ads never starts the IMA SDK.
     */
    private var adDisplayContainer: AdDisplayContainer? = null
    private var adsLoader: AdsLoader? = null
    private var adsManager: AdsManager? = null
    private var renderingSettings: AdsRenderingSettings? = null
    private var started = false
    private var contentEnded = false
    private var pausedByActivity = false
    private var currentAd: ImaAd? = null

    var currentAdBreak: ImaAdBreak? = null
        private set

    /**
     * True from an ad's request at play time until the ad starts or fails: content must not play.
     */
    var isAdLoading = false
        private set

    /**
     * True while IMA holds the content paused for an ad break.
     */
    var isAdPlaying = false
        private set

    /**
     * Whether the ad, or the ad being loaded, waits for play.
     */
    var isPausedAd = false
        private set

    val adProgressInfo: AdProgressInfo?
        get() = if (isAdPlaying) adsManager?.adProgressInfo else null

    val readyState: ReadyState?
        get() = if (isAdPlaying) adPlayer?.readyState else null

    /**
     * The ad's volume while an ad plays, else null; a volume set is kept for later ads.
     */
    private var adVolume: Double? = null
    var volume: Double?
        get() = if (isAdPlaying) adPlayer?.volume else null
        set(value) {
            adVolume = value
            if (value != null) adPlayer?.volume = value
        }

    private var adMuted: Boolean? = null
    var isMuted: Boolean?
        get() = if (isAdPlaying) adPlayer?.isMuted else null
        set(value) {
            adMuted = value
            if (value != null) adPlayer?.isMuted = value
        }

    private val contentEndedListener = EventListener<EndedEvent> {
        // Lets IMA play a postroll once the content has ended.
        contentEnded = true
        adsLoader?.contentComplete()
    }

    init {
        backingPlayer.addEventListener(PlayerEventTypes.ENDED, contentEndedListener)
    }

    fun setBackingPlayer(player: ContentPlayer) {
        backingPlayer.removeEventListener(PlayerEventTypes.ENDED, contentEndedListener)
        backingPlayer = player
        player.addEventListener(PlayerEventTypes.ENDED, contentEndedListener)
    }

    /**
     * An ad at the start of the content: content is held, and the ad waits for play.
     */
    fun startImmediateAd() {
        isAdLoading = true
        isPausedAd = true
    }

    /**
     * The ads due at the current position were just requested: hold the content and play them (or
     * keep them paused) once loaded.
     */
    fun replayAd(play: Boolean) {
        isAdLoading = true
        isPausedAd = !play
    }

    fun requestAds(adsRequest: AdsRequest, adsRenderingSettings: AdsRenderingSettings?) {
        renderingSettings = adsRenderingSettings
        if (adsRequest.contentProgressProvider == null) {
            adsRequest.setContentProgressProvider(ContentProgressProvider {
                val duration = backingPlayer.duration
                if (duration.isNaN() || duration <= 0.0) VideoProgressUpdate.VIDEO_TIME_NOT_READY
                else VideoProgressUpdate((backingPlayer.currentTime * 1000).toLong(), (duration * 1000).toLong())
            })
        }
        val loader = adsLoader ?: createAdsLoader()
        loader.requestAds(adsRequest)
    }

    private fun createAdsLoader(): AdsLoader {
        val container = ImaSdkFactory.createAdDisplayContainer(adsContainer, AdMediaPlayer())
        val factory = ImaSdkFactory.getInstance()
        for (obstruction in (ads.omid as OmidImpl).friendlyObstructions) {
            container.registerFriendlyObstruction(factory.createFriendlyObstruction(
                obstruction.view, obstruction.purpose.toFriendlyObstructionPurpose(), obstruction.reason))
        }
        val loader = factory.createAdsLoader(context, imaSdkSettings, container)
        loader.addAdsLoadedListener(this)
        loader.addAdErrorListener(this)
        adDisplayContainer = container
        adsLoader = loader
        return loader
    }

    override fun onAdsManagerLoaded(event: AdsManagerLoadedEvent) {
        // A newer request replaces the ads of an older one.
        destroyAdsManager()
        val manager = event.adsManager ?: return
        manager.addAdEventListener(this)
        manager.addAdErrorListener(this)
        adsManager = manager
        started = false
        renderingSettings?.let { manager.init(it) } ?: manager.init()
    }

    override fun onAdEvent(event: AdEvent) {
        val ad = event.ad?.let { imaAdFor(it) }
        when (event.type) {
            AdEvent.AdEventType.LOADED -> if (!isPausedAd) startAds()
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                isAdLoading = false
                isAdPlaying = true
                backingPlayer.pause()
                adViewContainer.visibility = View.VISIBLE
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                endAdBreak()
                if (!contentEnded) backingPlayer.play()
            }
            AdEvent.AdEventType.AD_BREAK_ENDED -> currentAdBreak = null
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> releaseContent()
            else -> {}
        }
        eventDispatcher.dispatchImaEvent(event.type, ad, event.adData)
    }

    override fun onAdError(event: AdErrorEvent) {
        eventDispatcher.dispatchAdErrorEvent(event.error, currentAd, null)
        releaseContent()
    }

    /**
     * A failed ad, or ads that are all done, no longer hold the content: it plays on unless it
     * was paused meanwhile.
     */
    private fun releaseContent() {
        if (isAdLoading || isAdPlaying) {
            val resume = isAdPlaying || !isPausedAd
            endAdBreak()
            if (resume && !contentEnded) backingPlayer.play()
        }
    }

    private fun startAds() {
        started = true
        adsManager?.start()
    }

    private fun endAdBreak() {
        isAdLoading = false
        isAdPlaying = false
        isPausedAd = false
        currentAd = null
        currentAdBreak = null
        adViewContainer.visibility = View.GONE
    }

    /**
     * The wrapper of IMA's ad, in the break of its pod; a new pod starts a new break.
     */
    private fun imaAdFor(imaAd: com.google.ads.interactivemedia.v3.api.Ad): ImaAd {
        currentAd?.takeIf { it.imaAd === imaAd }?.let { return it }
        val podInfo: AdPodInfo = imaAd.adPodInfo
        var adBreak = currentAdBreak
        if (adBreak == null || adBreak.imaAdPodInfo?.podIndex != podInfo.podIndex) {
            adBreak = ImaAdBreak(podInfo.timeOffset.toInt(), AdIntegrationKind.GOOGLE_IMA)
            adBreak.initAdPodInfo(podInfo)
            currentAdBreak = adBreak
        }
        val ad = ImaAd(imaAd, adBreak, AdIntegrationKind.GOOGLE_IMA)
        if (podInfo.adPosition in 1..podInfo.totalAds) {
            adBreak.setAdAt(podInfo.adPosition - 1, ad)
        }
        currentAd = ad
        return ad
    }

    fun playAd() {
        isPausedAd = false
        if (adsManager != null && !started) {
            startAds()
        } else if (isAdPlaying) {
            adsManager?.resume()
        }
    }

    fun pauseAd() {
        if (isAdPlaying && !isPausedAd) {
            adsManager?.pause()
        }
        isPausedAd = true
    }

    fun skip() {
        adsManager?.skip()
    }

    fun focus() {
        adsManager?.focus()
    }

    fun onActivityPaused() {
        adLifecycle.onPause()
        if (isAdPlaying && !isPausedAd) {
            pauseAd()
            pausedByActivity = true
        }
    }

    /**
     * The ad's view was moved (full screen) or shown again (activity resumed): an ad that the
     * activity's pause stopped plays on.
     */
    fun onFullScreenChanged() {
        adLifecycle.onResume()
        if (pausedByActivity) {
            pausedByActivity = false
            playAd()
        }
    }

    fun reset() {
        destroyAdsManager()
        releaseAdPlayer()
        endAdBreak()
        contentEnded = false
        pausedByActivity = false
    }

    fun destroy() {
        reset()
        backingPlayer.removeEventListener(PlayerEventTypes.ENDED, contentEndedListener)
        adsLoader?.removeAdsLoadedListener(this)
        adsLoader?.removeAdErrorListener(this)
        adsLoader?.release()
        adsLoader = null
        adDisplayContainer?.destroy()
        adDisplayContainer = null
        (adViewContainer.parent as? FrameLayout)?.removeView(adViewContainer)
    }

    private fun destroyAdsManager() {
        adsManager?.let {
            it.removeAdEventListener(this)
            it.removeAdErrorListener(this)
            it.destroy()
        }
        adsManager = null
        started = false
    }

    private fun releaseAdPlayer() {
        adRenderer?.setContentPlayer(null)
        adPlayer?.destroy(null)
        adPlayer = null
        adMediaInfo = null
    }

    /**
     * The IMA VideoAdPlayer: IMA plays each ad's media through these calls.
     */
    private inner class AdMediaPlayer : VideoAdPlayer {

        override fun loadAd(info: AdMediaInfo, podInfo: AdPodInfo) {
            releaseAdPlayer()
            val source = SourceDescription(listOf(TypedSource.Builder(info.url).build()))
            val factory = contentPlayerRegistry.getSupportedFactory(source) ?: Media3ContentPlayer.Media3PlayerFactory
            val renderer = adRenderer ?: PlayerRenderer(context, adViewContainer).also { adRenderer = it }
            val player = factory.createPlayer(context, renderer, adPlayerConfig, adLifecycle, network)
            renderer.setContentPlayer(player)
            adVolume?.let { player.volume = it }
            adMuted?.let { player.isMuted = it }
            adPlayer = player
            adMediaInfo = info
            addAdPlayerListeners(player, info)
            player.setSource(source, adPlayerConfig) {
                if (adMediaInfo === info) callbacks.forEach { it.onLoaded(info) }
            }
        }

        private fun addAdPlayerListeners(player: ContentPlayer, info: AdMediaInfo) {
            var playing = false
            player.addEventListener(PlayerEventTypes.PLAYING) {
                // The first playing is the ad's start, later ones resume it.
                callbacks.forEach { callback -> if (playing) callback.onResume(info) else callback.onPlay(info) }
                playing = true
            }
            // The pause at the ad's end is its end, not a pause.
            player.addEventListener(PlayerEventTypes.PAUSE) { if (!player.isEnded) callbacks.forEach { callback -> callback.onPause(info) } }
            player.addEventListener(PlayerEventTypes.WAITING) { callbacks.forEach { callback -> callback.onBuffering(info) } }
            player.addEventListener(PlayerEventTypes.TIMEUPDATE) {
                val progress = getAdProgress()
                callbacks.forEach { callback -> callback.onAdProgress(info, progress) }
            }
            player.addEventListener(PlayerEventTypes.VOLUMECHANGE) {
                callbacks.forEach { callback -> callback.onVolumeChanged(info, getVolume()) }
            }
            player.addEventListener(PlayerEventTypes.ENDED) { callbacks.forEach { callback -> callback.onEnded(info) } }
            player.addEventListener(PlayerEventTypes.ERROR) { callbacks.forEach { callback -> callback.onError(info) } }
        }

        override fun playAd(info: AdMediaInfo) {
            if (adMediaInfo === info) adPlayer?.play()
        }

        override fun pauseAd(info: AdMediaInfo) {
            if (adMediaInfo === info) adPlayer?.pause()
        }

        override fun stopAd(info: AdMediaInfo) {
            if (adMediaInfo === info) releaseAdPlayer()
        }

        override fun release() {
            releaseAdPlayer()
        }

        override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
            callbacks.addIfAbsent(callback)
        }

        override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
            callbacks.remove(callback)
        }

        override fun getAdProgress(): VideoProgressUpdate {
            val player = adPlayer ?: return VideoProgressUpdate.VIDEO_TIME_NOT_READY
            val duration = player.duration
            if (duration.isNaN() || duration <= 0.0) return VideoProgressUpdate.VIDEO_TIME_NOT_READY
            return VideoProgressUpdate((player.currentTime * 1000).toLong(), (duration * 1000).toLong())
        }

        /**
         * The ad's volume in percent, as IMA reads it; 0 when muted.
         */
        override fun getVolume(): Int {
            val player = adPlayer ?: return 0
            return if (player.isMuted) 0 else (player.volume * 100).toInt()
        }
    }
}
