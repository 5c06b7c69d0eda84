/*
 * Adds CMCD request data to the player's HTTP traffic and reports playback state changes through
 * it. Player, HESP, track and live-channel events each turn into a CmcdStateBuilder via pushState,
 * which finishes the previous builder into the pending states list. The HTTP interceptor writes
 * the request, object, status and session headers on every request. On video segment requests it
 * also drains the pending states into a Base64 JSON header. A one-second loop on Main updates the
 * current builder's measurements, and destroy() closes the session with a QUIT state sent to a
 * "bye" URL derived from the channel URL.
 */
package com.valsafen.android.internal.cmcd

import android.util.Base64
import android.util.Log

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PauseEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.WaitingEvent
import com.valsafen.android.api.event.player.theolive.EndpointLoadedEvent
import com.valsafen.android.api.event.player.theolive.IntentToFallbackEvent
import com.valsafen.android.api.event.player.theolive.PublicationLoadStartEvent
import com.valsafen.android.api.event.player.theolive.PublicationOfflineEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.ActiveQualityChangedEvent
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.list.AddTrackEvent
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.InterceptableHTTPRequest
import com.valsafen.android.api.player.theolive.Channel
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.Quality
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.session.SessionInfo
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener

import java.net.URL

import kotlin.math.ceil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CMCDProvider(
    private val player: ContentPlayer,
    private val network: DefaultNetwork,
    private val theoliveEvents: EventDispatcher<TheoLiveEvent<*>>,
    private val channel: Channel,
    private var session: SessionInfo,
    private val lifecycleManager: LifeCycleDispatcher
) {
    /**
     * Everything here runs on Main: the event handlers, the interceptor body and the metrics loop
     * all touch states and stateBuilder, and running on one thread keeps them in step.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Finished states waiting to be sent; drainStatesParams empties it each time it sends them, so
     * every state goes out once.
     */
    private var states: MutableList<CMCDState> = mutableListOf()
    /**
     * The state now in progress, still being updated by the metrics loop; null only after the quit
     * flush.
     */
    private var stateBuilder: CmcdStateBuilder? = null
    /**
     * Raised before each intercepted request's headers are built, so the first request carries 1.
     */
    private var requestSequenceNumber = 0
    /**
     * Non-null while a loop is running, so startMetricLoop can skip launching a second one.
     */
    private var metricsLoopTimer: Job? = null
    /**
     * Becomes true on the first PLAYING event and is never reset. It gates the seek states and is
     * sent as the startup flag.
     */
    private var didFirstPlaying = false
    /**
     * Set by a HESP seek and cleared on PLAYING, so a burst of go-live or recovery seeks records a
     * single SEEKING state until playback resumes.
     */
    private var isSeeking = false
    private var isVisible = true
    /**
     * Filled on each endpoint load; without it the quit flush sends nothing.
     */
    private var byeUrl: String? = null
    /**
     * Only HLS changes the reported streaming format; every other value is reported as HESP.
     */
    var sourceType: SourceType = SourceType.HESP

    private val lifecycleListener = object : LifeCycleListener {
        // While the activity is paused, no measurements are taken, and any rebuffering is tagged
        // "invisible".
        override fun onTPVActivityPause() {
            isVisible = false
            stopMetricsLoop()
        }

        override fun onTPVActivityResume() {
            isVisible = true
            startMetricLoop()
        }
    }

    private val onPlayingListener = EventListener<PlayingEvent> {
        onPlaying(it)
    }

    private val onWaitingListener = EventListener<WaitingEvent> {
        onWaiting(it)
    }

    private val onPauseListener = EventListener<PauseEvent> {
        onPause(it)
    }

    private val hespEventListener = object : HespApi.EventListener {
        override fun onGoLive() {
            // Ignored before playback first started and while a seek state is already open.
            if (didFirstPlaying && !isSeeking) {
                isSeeking = true
                pushState(CmcdStateBuilder(CmcdStateType.SEEKING, "goLive", null, player))
            }
        }

        override fun onLatencyRecoverySeek() {
            if (didFirstPlaying && !isSeeking) {
                isSeeking = true
                pushState(CmcdStateBuilder(CmcdStateType.SEEKING, "latencyRecovery", null, player))
            }
        }
    }

    private val networkInterceptor = object : HTTPInterceptor {
        override suspend fun onRequest(request: InterceptableHTTPRequest) {
            // This runs on Main, where the event handlers change the same state and the player is read.
            withContext(Dispatchers.Main) {
                val objectType = classifyUrl(request.url)

                // Increment request sequence number
                requestSequenceNumber++

                // Add headers
                request.headers = request.headers + (
                    mapOf(
                        CmcdHeaderKey.REQUEST.key to buildRequestHeader(),
                        CmcdHeaderKey.OBJECT.key to buildBitrateHeader(objectType),
                        CmcdHeaderKey.STATUS.key to buildStatusHeader(),
                        CmcdHeaderKey.SESSION.key to buildSessionHeader()
                    )
                )

                // Pending states ride only on video segment requests, and paths ending in ".hspi"
                // (any case) are skipped, so each batch of states is sent once with media data.
                if (objectType.value == CmcdObjectType.VIDEO_ONLY.value && !request.url.path.endsWith(
                        ".hspi",
                        true
                    )
                ) {
                    request.headers = request.headers + drainStatesParams()
                }
            }
        }
    }

    private val onAddVideoTrackListener = EventListener<AddTrackEvent> {
        onVideoTrackAdded(it)
    }

    private val onAddAudioTrackListener =
        EventListener<com.valsafen.android.api.event.track.mediatrack.audio.list.AddTrackEvent> {
            onAudioTrackAdded(it)
        }

    private val onIntentToFallbackListener = EventListener<IntentToFallbackEvent> {
        onIntentToFallback(it)
    }

    private val onLoadChannelListener = EventListener<PublicationLoadStartEvent> {
        onPublicationLoadStart(it)
    }

    private val onLoadedChannelListener = EventListener<EndpointLoadedEvent> {
        onEndpointLoaded(it)
    }

    private val onChannelOfflineListener = EventListener<PublicationOfflineEvent> {
        onPublicationOffline(it)
    }

    private val onActiveQualityChangedListener = EventListener<ActiveQualityChangedEvent> {
        onActiveQualityChanged(it)
    }

    init {
        lifecycleManager.addListener(lifecycleListener)

        player.addEventListener(PlayerEventTypes.PLAYING, onPlayingListener)
        player.addEventListener(PlayerEventTypes.WAITING, onWaitingListener)
        player.addEventListener(PlayerEventTypes.PAUSE, onPauseListener)
        player.hespApi.addEventListener(hespEventListener)

        this.network.addHTTPInterceptor(networkInterceptor)

        this.player.videoTracks.addEventListener(
            VideoTrackListEventTypes.ADDTRACK,
            onAddVideoTrackListener
        )
        this.player.audioTracks.addEventListener(
            AudioTrackListEventTypes.ADDTRACK,
            onAddAudioTrackListener
        )
        this.theoliveEvents.addEventListener(
            TheoLiveEventTypes.INTENTTOFALLBACK,
            onIntentToFallbackListener
        )
        this.theoliveEvents.addEventListener(
            TheoLiveEventTypes.PUBLICATIONLOADSTART,
            onLoadChannelListener
        )
        this.theoliveEvents.addEventListener(
            TheoLiveEventTypes.ENDPOINTLOADED,
            onLoadedChannelListener
        )
        this.theoliveEvents.addEventListener(
            TheoLiveEventTypes.PUBLICATIONOFFLINE,
            onChannelOfflineListener
        )

        stateBuilder = CmcdStateBuilder(CmcdStateType.STARTING, "loadchannel", null, player)

        startMetricLoop()
    }

    private fun buildBitrateHeader(objectType: CmcdObjectType): String {
        // Determine the bitrates of the selected track
        val track = selectTrack(objectType)
        // The first quality is taken as the top bitrate and the last as the lowest, so this relies
        // on the qualities list order. Bandwidth is divided by 1000 before hectoRound; for
        // example, 2,500,000 becomes 2500.
        val topBitrate = track?.qualities?.first()?.bandwidth?.toDouble()?.div(1000)
            ?.let { hectoRound(it) }
        val lowestBitrate = track?.qualities?.last()?.bandwidth?.toDouble()?.div(1000)
            ?.let { hectoRound(it) }

        return (
            mapOf(
                CmcdKey.ENCODED_BITRATE.key to track?.activeQuality?.bandwidth?.toDouble()
                    ?.div(1000)
                    ?.let { hectoRound(it) },
                CmcdKey.OBJECT_TYPE.key to objectType.value,
                CmcdKey.TOP_BITRATE.key to topBitrate,
                CmcdKey.LOWEST_BITRATE.key to lowestBitrate
            )
        ).serializeNonNullHeaderValues()
    }

    /**
     * Free-text values are cut to 128 characters. The stream type is always LIVE and the version
     * is always 2.
     */
    private fun buildSessionHeader() =
        (
            mapOf(
                CmcdKey.STREAMING_FORMAT.key to this.getStreamingFormat().value,
                CmcdKey.SESSION_ID.key to session.sessionId,
                CmcdKey.STREAM_TYPE.key to CmcdStreamType.LIVE.value,
                CmcdKey.VERSION.key to 2,
                CmcdKey.THEO_EXTERNAL_ID.key to session.externalSessionId?.take(128),
                CmcdKey.THEO_CHANNEL_NAME.key to channel.name.take(128),
                CmcdKey.THEO_VERSION.key to "9.10.0",
                CmcdKey.THEO_PLATFORM.key to "android",
                CmcdKey.THEO_USER_ID.key to session.userId,
            )
        ).serializeNonNullHeaderValues()

    private fun buildRequestHeader() =
        (
            mapOf(
                CmcdKey.BUFFER_LENGTH.key to hectoRound(
                    calculateRemainingBuffer(
                        player
                    )
                ),
                CmcdKey.TARGET_BUFFER_LENGTH.key to player.latencyManager.currentLatencyConfiguration?.targetOffset?.times(
                    1000
                )
                    ?.let { hectoRound(it) },
                CmcdKey.LATENCY.key to player.latencyManager.currentLatency?.toDouble()?.times(1000)
                    ?.let { hectoRound(it) }
                    ?.let { if (it <= 0) null else it },
                CmcdKey.MEASURED_THROUGHPUT.key to player.metrics.currentBandwidthEstimate.div(1000)
                    .let { hectoRound(it) }
                    .let { if (it <= 0) null else it },
                CmcdKey.STATE_TYPE.key to stateBuilder?.cmcdStateType?.value,
                CmcdKey.STARTUP.key to didFirstPlaying,
                CmcdKey.THEO_SEQUENCE_NUMBER.key to requestSequenceNumber
            )
        ).serializeNonNullHeaderValues()

    private fun selectTrack(objectType: CmcdObjectType): MediaTrack<out Quality>? = when (objectType) {
        // Video takes the first track whether or not it is enabled, while audio takes the first
        // enabled track. Any other object type has no track, so its bitrate keys come out null.
        CmcdObjectType.VIDEO_ONLY -> this.player.videoTracks.firstOrNull()
        CmcdObjectType.AUDIO_ONLY -> this.player.audioTracks.firstOrNull { it.isEnabled }
        else -> null
    }

    /**
     * The checks run in order, so "/video/manifest.json" is classed as MANIFEST, not VIDEO_ONLY.
     * All matches ignore case.
     */
    private fun classifyUrl(url: URL): CmcdObjectType {
        val path = url.path
        return if (path.endsWith("manifest.json", true)) {
            CmcdObjectType.MANIFEST
        } else if (path.startsWith("/video/", true)) {
            CmcdObjectType.VIDEO_ONLY
        } else if (path.startsWith("/audio/", true)) {
            CmcdObjectType.AUDIO_ONLY
        } else {
            CmcdObjectType.OTHER
        }
    }

    /**
     * A new PLAYING state starts when both a video track and an enabled audio track exist and
     * either the current state is not PLAYING or the builder's recorded quality ids differ from
     * the active ones. This keeps repeated events for the same qualities from adding states.
     */
    private fun onActiveQualityChanged(event: ActiveQualityChangedEvent) {
        // Changed active quality of a video/audio track
        val videoTrack = this.player.videoTracks.firstOrNull()
        val audioTrack = this.player.audioTracks.firstOrNull { it.isEnabled }
        if (videoTrack != null && audioTrack != null && (stateBuilder?.cmcdStateType != CmcdStateType.PLAYING // Not PLAYING resets state
                    || stateBuilder?.videoTrackId != videoTrack.activeQuality?.id
                    || stateBuilder?.audioTrackId != audioTrack.activeQuality?.id)
        ) {
            pushState(CmcdStateBuilder(CmcdStateType.PLAYING, null, null, player))
        }
    }

    private fun onAudioTrackAdded(event: com.valsafen.android.api.event.track.mediatrack.audio.list.AddTrackEvent) {
        // Audio track list changes require listener to new active track
        val addedTrack = event.track
        // Audio tracks get the same listener as video tracks, so quality changes of either kind
        // end in onActiveQualityChanged.
        addedTrack.addEventListener(
            VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT,
            this.onActiveQualityChangedListener
        )
    }

    private fun onVideoTrackAdded(event: AddTrackEvent) {
        // Video track list changes require listening to active track
        val addedTrack = event.track
        addedTrack.addEventListener(
            VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT,
            this.onActiveQualityChangedListener
        )
    }

    private fun onPublicationOffline(event: PublicationOfflineEvent) {
        pushState(CmcdStateBuilder(CmcdStateType.ENDED, null, null, player))
    }

    /**
     * The description comes from the fallback reason's message, or from player.error when the
     * event has no reason message.
     */
    private fun onIntentToFallback(event: IntentToFallbackEvent) {
        // Trigger restart with fallback reason
        pushState(
            CmcdStateBuilder(
                CmcdStateType.STARTING,
                "fallback",
                event.reason?.message ?: player.error,
                player
            )
        )
    }

    private fun onPublicationLoadStart(event: PublicationLoadStartEvent) {
        // Load channel start
        pushState(CmcdStateBuilder(CmcdStateType.STARTING, "loadChannel", null, player))
    }

    private fun onEndpointLoaded(event: EndpointLoadedEvent) {
        // Rebuilt on every endpoint load, so the bye request targets the channel URL as it was
        // when the last endpoint loaded.
        byeUrl = buildByeUrl()
    }

    private fun onPause(event: PauseEvent) {
        pushState(CmcdStateBuilder(CmcdStateType.PAUSED, null, null, player))
    }

    /**
     * Clearing isSeeking here lets the next HESP seek open a new SEEKING state.
     */
    private fun onPlaying(event: PlayingEvent) {
        // Playback started or resumed
        didFirstPlaying = true
        isSeeking = false
        pushState(CmcdStateBuilder(CmcdStateType.PLAYING, null, null, player))
    }

    private fun onWaiting(event: WaitingEvent) {
        // Waiting during a player seek is not recorded, so seeks do not show up as rebuffering.
        if (!player.isSeeking) {
            // Waiting outside of a seek counts as rebuffering
            pushState(
                CmcdStateBuilder(
                    CmcdStateType.REBUFFERING,
                    if (isVisible) null else "invisible",
                    null,
                    player
                )
            )
        }
    }

    /**
     * The outgoing builder is built into the pending list before the new one takes over. The new
     * builder's own build happens later, at the next push, drain or quit.
     */
    private fun pushState(stateBuilder: CmcdStateBuilder) {
        this.stateBuilder?.let {
            this.states.add(it.build())
        }
        // Overwrite scheduled state
        this.stateBuilder = stateBuilder
    }

    /**
     * The QUIT state goes after the final built state. Nulling the builder keeps drainStatesParams
     * from adding a clone of it. If there is no bye URL, the function returns and the states stay
     * pending.
     */
    private suspend fun updateToQuitStateAndFlush() {
        this.stateBuilder?.let {
            this.states.add(it.build())
        }

        this.states.add(
            CmcdStateBuilder(
                CmcdStateType.QUIT,
                null,
                null,
                player
            ).build()
        )

        this.stateBuilder = null

        val byeUrl = this.byeUrl
        if (byeUrl.isNullOrEmpty()) return

        // The bye request carries only the session header and the states header, built here
        // directly.
        val headers = mutableMapOf(
            CmcdHeaderKey.SESSION.key to buildSessionHeader()
        )
        val params = drainStatesParams()
        headers.putAll(params)

        val request = network.createInterceptableRequest(
            "GET",
            URL(byeUrl),
            headers
        )
        // Failures to send are swallowed and logged only when the "THEO_Live" tag is enabled, so a
        // failed bye never throws out of destroy's coroutine.
        try {
            request.open()
        } catch (e: Exception) {
            if (LoggerImpl.isTagEnabled("THEO_Live")) {
                val message = "Error sending CMCD states for bye ${e.message}"
                Log.e("THEO_Live", message)
                LoggerImpl.dispatchLog(Log.ERROR, "THEO_Live", message)
            }
        }
    }

    /**
     * cloneAndReset lets the state in progress report what it has so far while it keeps running as
     * the new builder. With no pending states, an empty map is returned and no states header is
     * added.
     */
    fun drainStatesParams(): Map<String, String> {
        this.stateBuilder?.let { pushState(it.cloneAndReset()) }

        // Nothing to add
        if (states.isEmpty()) return mutableMapOf()

        // NO_WRAP keeps the Base64 text on one line, as a header value needs.
        val encoded =
            Base64.encodeToString(ValsaFenSerializer.toJson(states).toByteArray(), Base64.NO_WRAP)
        val params = mapOf(
            CmcdHeaderKey.STATES.key to encoded,
        )
        states.clear()
        return params
    }

    /**
     * Sizes at or below zero are sent as null. Volume is scaled by 100 and rounded up, so 0.333
     * gives 34 and 0.5 gives 50.
     */
    private fun buildStatusHeader(): String {
        val width = player.videoWidth
        val height = player.videoHeight
        return (
            mapOf(
                CmcdKey.THEO_CLIENT_WIDTH.key to if (width > 0) width else null,
                CmcdKey.THEO_CLIENT_HEIGHT.key to if (height > 0) height else null,
                CmcdKey.THEO_MUTED.key to player.isMuted,
                CmcdKey.THEO_VOLUME.key to ceil((player.volume * 100).toDouble()).toInt()
            )
        ).serializeNonNullHeaderValues()
    }

    /**
     * The flush runs in a coroutine dispatched on Main, so the listener removals below run first.
     * The scope is cancelled only after the flush, so cancelling it does not cut the bye request
     * short.
     */
    fun destroy() {
        stopMetricsLoop()

        scope.launch {
            updateToQuitStateAndFlush()
            scope.cancel()
        }

        this.lifecycleManager.removeListener(lifecycleListener)

        this.player.removeEventListener(PlayerEventTypes.PLAYING, onPlayingListener)
        this.player.removeEventListener(PlayerEventTypes.WAITING, onWaitingListener)
        this.player.removeEventListener(PlayerEventTypes.PAUSE, onPauseListener)
        this.player.hespApi.removeEventListener(hespEventListener)

        this.network.removeHTTPInterceptor(this.networkInterceptor)

        this.player.videoTracks.removeEventListener(
            VideoTrackListEventTypes.ADDTRACK,
            this.onAddVideoTrackListener
        )
        this.player.audioTracks.removeEventListener(
            AudioTrackListEventTypes.ADDTRACK,
            this.onAddAudioTrackListener
        )
        // Removes the quality listener from every track, both video and audio, that
        // onVideoTrackAdded or onAudioTrackAdded may have given it.
        this.player.videoTracks.forEach {
            it.removeEventListener(
                VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT,
                this.onActiveQualityChangedListener
            )
        }
        this.player.audioTracks.forEach {
            it.removeEventListener(
                VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT,
                this.onActiveQualityChangedListener
            )
        }
        this.theoliveEvents.removeEventListener(
            TheoLiveEventTypes.INTENTTOFALLBACK,
            this.onIntentToFallbackListener
        )
        this.theoliveEvents.removeEventListener(
            TheoLiveEventTypes.PUBLICATIONLOADSTART,
            this.onLoadChannelListener
        )
        this.theoliveEvents.removeEventListener(
            TheoLiveEventTypes.ENDPOINTLOADED,
            this.onLoadedChannelListener
        )
        this.theoliveEvents.removeEventListener(
            TheoLiveEventTypes.PUBLICATIONOFFLINE,
            this.onChannelOfflineListener
        )
    }

    // Replaces the last path segment of the channel url with "bye"
    private fun buildByeUrl(): String? {
        val publicationUrl = this.channel.url

        if (publicationUrl.isNullOrEmpty()) return null

        val byeUrl = URL(this.channel.url.toString())
        val path = byeUrl.path.trimEnd('/').substringBeforeLast('/', "") + "/bye"
        val file = if (byeUrl.query != null) "$path?${byeUrl.query}" else path
        return URL(byeUrl.protocol, byeUrl.host, byeUrl.port, file).toString()
    }

    fun getStreamingFormat(): CmcdStreamingFormat {
        return when (sourceType) {
            SourceType.HLS -> CmcdStreamingFormat.HLS
            else -> CmcdStreamingFormat.HESP
        }
    }

    /**
     * Launching is skipped while a loop exists, so pause and resume cycles never run two loops.
     * After destroy has cancelled the scope, the launched job never runs.
     */
    fun startMetricLoop() {
        if (metricsLoopTimer == null)
            metricsLoopTimer = scope.launch {
                // Each tick updates only the state in progress; finished states in the list are
                // left unchanged.
                while (isActive) {
                    stateBuilder?.updateMeasurement()
                    delay(1000)
                }
            }
    }

    fun stopMetricsLoop() {
        metricsLoopTimer?.cancel()
        metricsLoopTimer = null
    }
}
