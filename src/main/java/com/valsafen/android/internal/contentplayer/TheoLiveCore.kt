/*
 * Loads THEOlive sources for a player by fetching the channel's distribution in a main-thread
 * coroutine, then handing the first endpoint's URL to the player below as an ordinary typed
 * source; any other source passes straight to the parent RoutedPlayer. The fields holding the
 * pending description, config, callback, distribution entry and CMCD provider are set in setSource
 * and read later by the load coroutine, playEndpoint and handleForwardedPlayerEvent. Each
 * setSource cancels the previous load before starting another. A forwarded error from the
 * endpoint's HESP stream triggers a switch to its HLS stream.
 */
package com.valsafen.android.internal.contentplayer

import android.util.Log
import android.content.Context
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.internal.distribution.DistributionEntry
import com.valsafen.android.internal.distribution.DistributionEntryCache
import com.valsafen.android.internal.event.EventDispatcherImpl
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.session.SessionInfo
import com.valsafen.android.internal.util.ResultCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.player.NetworkConfiguration
import com.valsafen.android.api.theolive.TheoLiveSource
import com.valsafen.android.internal.cmcd.CMCDProvider
import com.valsafen.android.internal.events.ErrorEventImpl
import com.valsafen.android.internal.events.SourceChangeEventImpl
import com.valsafen.android.internal.theolive3.DistributionLoadStartEventImpl
import com.valsafen.android.internal.theolive3.PublicationLoadStartEventImpl
import com.valsafen.android.internal.theolive3.DistributionOfflineEventImpl
import com.valsafen.android.internal.theolive3.EndpointLoadedEventImpl
import com.valsafen.android.internal.theolive3.IntentToFallbackEventImpl
import com.valsafen.android.internal.theolive3.PublicationLoadedEventImpl
import com.valsafen.android.internal.theolive3.PublicationOfflineEventImpl
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.latency.LatencyConfiguration
import com.valsafen.android.internal.flow.LoggerImpl
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.util.Date
import java.util.concurrent.CancellationException

/**
 * The THEOlive part of a player: a player layer that loads THEOlive sources (a channel's
 * distribution, then its first endpoint on the player below) and passes every other source on.
 */
class TheoLiveCore(
    private val valsaFen: PlayerImpl,
    private val network: DefaultNetwork,
    private val lifecycleManager: LifeCycleDispatcher,
    context: Context
) : RoutedPlayer(DummyContentPlayer()), RoutableIntegration {
    /**
     * Carries THEOlive-specific events such as load start, loaded, offline, endpoint loaded and
     * fallback intent; it is also handed to each CMCDProvider.
     */
    val events = EventDispatcherImpl<TheoLiveEvent<*>>()
    var authToken: String? = null
    /**
     * All load, preload and fallback coroutines run on the main dispatcher.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Built from the player config's THEOlive settings, or from a default-built config when the
     * player has none.
     */
    private val distributionService = DistributionEntryCache(
        network, valsaFen.config.theLiveConfiguration(), "android"
    )
    /**
     * Created once per core, so every CMCDProvider made by later loads shares this session.
     */
    private val session = SessionInfo(valsaFen.config.theLiveConfiguration().externalSessionId)
    private var theoLiveSource: TheoLiveSource? = null
    private var sourceDescription: SourceDescription? = null
    private var sourceConfig: ValsaFenConfig? = null
    private var setSourceCallback: ResultCallback<Void?>? = null
    private var distributionEntry: DistributionEntry? = null
    private var cmcdProvider: CMCDProvider? = null
    /**
     * The in-flight distribution load, cancelled at the start of every setSource.
     */
    private var loadJob: Job? = null

    override fun getType(): IntegrationType = IntegrationType.THEO_LIVE

    /**
     * The core itself is the content player the integration exposes; setBackingPlayer only swaps
     * the player beneath it.
     */
    override fun getContentPlayer(): ContentPlayer = this

    override fun getBackingPlayer(): ContentPlayer = player

    override fun setBackingPlayer(backingPlayer: ContentPlayer) = swapPlayer(backingPlayer)

    override fun setup() {}

    /**
     * THEOlive sources are loaded here; any other source goes to the player below.
     */
    override fun setSource(source: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        // Cancelling first stops an older load from later playing its endpoint or firing its
        // source change over the new source.
        loadJob?.cancel()
        // Only the first source counts: [TheoLiveSource, TypedSource] is loaded here, while
        // [TypedSource, TheoLiveSource] passes through.
        val liveSource = source?.sources?.firstOrNull() as? TheoLiveSource
        if (liveSource == null) {
            // Clearing theoLiveSource also disables the HESP-to-HLS fallback for plain sources.
            resetSourceDescription(source)
            super.setSource(source, config, callback)
            return
        }
        sourceDescription = source
        sourceConfig = config
        theoLiveSource = liveSource
        setSourceCallback = callback
        // The callback is not answered here; setSourceCoroutine answers it once the load succeeds
        // or fails.
        loadJob = scope.launch { setSourceCoroutine(liveSource) }
    }

    /**
     * Fetches all ids in parallel and pairs each id with its result by position via zip; a failure
     * in any fetch fails the returned Deferred.
     */
    fun preloadPublications(distributionIds: List<String>): Deferred<Map<String, Any>> =
        scope.async { distributionIds.zip(preloadPublicationsCoroutine(distributionIds)).toMap() }

    private fun playerInfo(): ContentPlayer = this

    /**
     * Also called with null after a failed load, dropping every trace of the THEOlive source.
     */
    private fun resetSourceDescription(source: SourceDescription?) {
        sourceDescription = source
        theoLiveSource = null
        distributionEntry = null
        cmcdProvider?.destroy()
        cmcdProvider = null
    }

    /**
     * Plays the loaded distribution's first endpoint on the player below.
     */
    private fun attachPlayerListeners() {
        // Returns silently unless the current distribution result has already completed.
        val distribution = distributionEntry?.getCurrentResult()?.takeIf { it.isCompleted }?.getCompleted() ?: return
        // A distribution without a URL is treated as offline: both offline events fire and nothing
        // is played.
        val url = distribution.url ?: return offline(distribution.id)
        // With an empty endpoint list, first() throws NoSuchElementException, which
        // setSourceCoroutine's catch turns into a channel-not-found error.
        events.dispatchEvent(EndpointLoadedEventImpl(distribution.endpoints.first()))
        playEndpoint(url, distribution.endpoints.first().targetLatency)
    }

    private fun offline(id: String) {
        events.dispatchEvent(PublicationOfflineEventImpl(id))
        events.dispatchEvent(DistributionOfflineEventImpl(id))
    }

    /**
     * The endpoint's target latency is used only when the THEOlive source brings no latency
     * configuration of its own.
     */
    private fun playEndpoint(url: String, targetLatency: Double?) {
        val description = sourceDescription ?: return
        val typedSource = TypedSource.Builder(url).headers(theoLiveSource?.headers)
            .latencyConfiguration(theoLiveSource?.latencyConfiguration ?: targetLatency?.let { LatencyConfiguration(it) }).build()
        // A null callback is passed because setSourceCoroutine answers the caller's callback
        // itself; the stored config is preferred over the player's.
        super.setSource(description.copy(sources = listOf(typedSource)), sourceConfig ?: valsaFen.config, null)
    }

    /**
     * An error of the endpoint's HESP stream falls back to its HLS stream.
     */
    override fun handleForwardedPlayerEvent(event: PlayerEvent<*>): Boolean {
        val endpoint = distributionEntry?.getCurrentResult()?.takeIf { it.isCompleted }?.getCompleted()?.endpoints?.firstOrNull()
        val hlsSrc = endpoint?.hlsSrc
        // Intercepts only errors raised while the player below is playing the HESP URL; once it
        // plays the HLS URL the check fails, so later errors are not redirected again. Returning
        // false leaves the event unhandled here.
        if (event !is ErrorEvent || theoLiveSource == null || hlsSrc == null || player.source?.sources?.firstOrNull()?.src != endpoint.hespSrc) return false
        events.dispatchEvent(IntentToFallbackEventImpl(event.errorObject))
        // The HLS source is set, then playback resumes if the player autoplays.
        scope.launch {
            playEndpoint(hlsSrc, endpoint.targetLatency)
            valsaFen.resumeIfAutoplay()
        }
        return true
    }

    /**
     * Fetches run as children of one scope, so the first failure cancels the remaining fetches.
     */
    private suspend fun preloadPublicationsCoroutine(distributionIds: List<String>) = coroutineScope {
        distributionIds.map {
            async {
                distributionService.getDistribution(it, theoLiveSource?.headers ?: emptyMap()).await()
            }
        }.awaitAll()
    }

    /**
     * Steps run in order: load-start events, fetch, network tweak, CMCD provider, endpoint
     * playback, source change event, then the callback.
     */
    private suspend fun setSourceCoroutine(theoLiveSource: TheoLiveSource) {
        try {
            val distributionId = theoLiveSource.src
            if (LoggerImpl.isTagEnabled("THEO_Live")) {
                Log.d("THEO_Live", "Distribution load start.")
                LoggerImpl.dispatchLog(3, "THEO_Live", "Distribution load start.")
            }
            events.dispatchEvent(PublicationLoadStartEventImpl(distributionId))
            events.dispatchEvent(DistributionLoadStartEventImpl(distributionId))
            if (LoggerImpl.isTagEnabled("THEO_Live")) {
                Log.d("THEO_Live", "Loading channel id: $distributionId")
                LoggerImpl.dispatchLog(3, "THEO_Live", "Loading channel id: $distributionId")
            }
            val distributionEntry = distributionService.getDistribution(
                distributionId, theoLiveSource.headers ?: emptyMap())
            // Stored before awaiting so handleForwardedPlayerEvent and attachPlayerListeners read
            // the same entry.
            this.distributionEntry = distributionEntry
            val distribution = distributionEntry.await()
            events.dispatchEvent(PublicationLoadedEventImpl(distributionId))
            // The distribution may switch the network stack to the HTTP engine
            distribution.parameters?.let {
                // toBoolean yields true only for "true" in any case; any other value switches the
                // HTTP engine off. Other network settings are kept through buildUpon.
                it["useModernHttpAndroid"]?.let { enabled ->
                    network.configuration = (network.configuration?.buildUpon() ?: NetworkConfiguration.Builder())
                        .useHttpEngine(enabled.toBoolean()).build()
                }
            }
            // The previous provider is destroyed before its replacement is built.
            cmcdProvider?.destroy()
            cmcdProvider = CMCDProvider(playerInfo(), network, events, distribution,
                session, lifecycleManager)
            attachPlayerListeners()

            // The event carries the THEOlive description, not the copy holding the endpoint URL.
            dispatchEvent(SourceChangeEventImpl(Date(), sourceDescription, theoLiveSource.playbackPipeline))
            setSourceCallback?.onResult(null)
            setSourceCallback = null
        } catch (exception: Exception) {
            // A cancellation comes from a newer setSource, so no error is raised and state is left
            // to the new load.
            if (exception !is CancellationException) {
                resetSourceDescription(null)
                val errorMessage = exception.message ?: "Error loading channel."
                if (LoggerImpl.isTagEnabled("THEO_Live")) {
                    Log.e("THEO_Live", "Error: $errorMessage")
                    LoggerImpl.dispatchLog(6, "THEO_Live", "Error: $errorMessage")
                }
                valsaFen.dispatchEvent(ErrorEventImpl(Date(),
                    ValsaFenException(ErrorCode.THEO_LIVE_CHANNEL_NOT_FOUND, errorMessage)))
                // The callback receives null on failure just as on success; the failure itself is
                // reported through the error event.
                setSourceCallback?.onResult(null)
                setSourceCallback = null
            }
        }
    }

    /**
     * Returns true only for durations strictly below the threshold: with 1000, 999 gives true and
     * 1000 gives false.
     */
    private class ThresholdPredicate(val threshold: Long) : (Long) -> Boolean {
        override fun invoke(duration: Long): Boolean {
            return duration < threshold
        }
    }
}

/**
 * Falls back to a default-built THEOLiveConfig when the player config has none.
 */
private fun ValsaFenConfig.theLiveConfiguration(): THEOLiveConfig =
    getTHEOLiveConfiguration() ?: THEOLiveConfig.Builder().build()
