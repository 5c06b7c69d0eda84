/*
 * Wraps a Media3 ExoPlayer behind the AbstractContentPlayer contract. The constructor builds the
 * player from several parts: a read-only cache and persistent-storage data source chain, an
 * offline-aware DRM provider, a custom track selector and load control, and the live latency
 * manager. Calls such as setSource, play, pause and setCurrentTime go through prepareIfIdle and
 * enableRendering before they reach the player. PlayerEventListener and AnalyticsEventListener
 * feed state back through handleTimelineChanged, handleTracks and onPlaybackStateUpdated, which
 * dispatch the SDK's events and keep the audio, video, text and metadata track lists in step.
 * Times reported outward are in seconds and shifted by windowAbsolutePositionMs, which each
 * non-placeholder timeline window recomputes. The selection-related properties push their changes
 * through mutateTrackSelection, so nested changes produce one updateTrackSelection call, and reset
 * clears all per-source state so the instance can load another source.
 */
package com.valsafen.android.internal.datasource2

import android.content.Context
import android.util.Base64
import android.util.Log
import android.view.Surface
import androidx.media3.common.C
import androidx.media3.common.DrmInitData
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DrmUtil
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.extractor.metadata.emsg.EventMessage
import androidx.media3.extractor.metadata.id3.Id3Frame
import androidx.media3.extractor.text.CuesWithTiming
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.cache.CacheStorageType
import com.valsafen.android.api.error.ContentProtectionException
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.ContentProtectionErrorEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyConfiguration
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.api.source.PlaybackPipeline
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.abr.DefaultAbr
import com.valsafen.android.internal.abr.PlayerAbr
import com.valsafen.android.internal.adapter.AudioTrackAdapter
import com.valsafen.android.internal.adapter.EmsgMetadataTrack
import com.valsafen.android.internal.adapter.Id3MetadataTrack
import com.valsafen.android.internal.adapter.MediaTextTrackAdapter
import com.valsafen.android.internal.adapter.MetadataTrackAdapter
import com.valsafen.android.internal.adapter.ExoThumbnailTrackAdapter
import com.valsafen.android.internal.adapter.TimeCodeTrackAdapter
import com.valsafen.android.internal.adapter.VideoQualityAdapter
import com.valsafen.android.internal.bandwidth.NetworkLoadErrorHandlingPolicy
import com.valsafen.android.internal.bandwidth.SwitchableBandwidthMeter
import com.valsafen.android.internal.cache.media3.CacheSingletons
import com.valsafen.android.internal.contentplayer.AbstractContentPlayer
import com.valsafen.android.internal.contentplayer.ContentPlayerType
import com.valsafen.android.internal.contentplayer.TimeUpdateConfig
import com.valsafen.android.internal.core.ValsaFenGlobalImpl
import com.valsafen.android.internal.datasource.PersistentStorageDataSource
import com.valsafen.android.internal.drm2.ContentProtectionIntegrationRegistry
import com.valsafen.android.internal.drm4.OfflineDrmSessionProvider
import com.valsafen.android.internal.events.ContentProtectionErrorEventImpl
import com.valsafen.android.internal.events.ContentProtectionSuccessEvent
import com.valsafen.android.internal.events.DurationChangeEventImpl
import com.valsafen.android.internal.events.EncryptedEvent
import com.valsafen.android.internal.events.EndedEventImpl
import com.valsafen.android.internal.events.ErrorEventImpl
import com.valsafen.android.internal.events.LoadStartEvent
import com.valsafen.android.internal.events.PauseEventImpl
import com.valsafen.android.internal.events.PlayEventImpl
import com.valsafen.android.internal.events.PlaybackRateChangeEvent
import com.valsafen.android.internal.events.PlayingEventImpl
import com.valsafen.android.internal.events.ProgressEventImpl
import com.valsafen.android.internal.events.SeekedEvent
import com.valsafen.android.internal.events.SeekingEventImpl
import com.valsafen.android.internal.events.SourceChangeEventImpl
import com.valsafen.android.internal.events.TimeUpdateEventImpl
import com.valsafen.android.internal.events.VideoSizeChangeEvent
import com.valsafen.android.internal.events.VolumeChangeEvent
import com.valsafen.android.internal.events.WaitingEventImpl
import com.valsafen.android.internal.hesp3.LatencyHespApi
import androidx.media3.exoplayer.util.EventLogger
import com.valsafen.android.internal.hls.HlsDateRangeExtractor
import com.valsafen.android.internal.latencycontrol.DEFAULT_HESP_LATENCY_CONFIGURATION
import com.valsafen.android.internal.latencycontrol.LiveLatencyManager
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.metadata.PeriodMetadata
import com.valsafen.android.internal.metrics.ExoPlayerMetrics
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.offline.findBySource
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.render.PlayerRenderer
import com.valsafen.android.internal.renderer.CustomRenderersFactory
import com.valsafen.android.internal.subtitle2.TextTrackCueUpdater
import com.valsafen.android.internal.subtitle2.isVisibleTextTrackKind
import com.valsafen.android.internal.timerange.TimeRangeImpl
import com.valsafen.android.internal.timerange.TimeRangesImpl
import com.valsafen.android.internal.trackselection.ExoAdaptiveTrackSelection
import com.valsafen.android.internal.trackselection.THEOTrackSelector
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.util.TagEnabledListener
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.SourceTypeDetector
import com.valsafen.android.internal.metadata2.CueMetadataEntry
import com.valsafen.android.internal.metadata2.TimeCodeMetadataEntry
import kotlin.math.abs
import kotlin.time.Duration
import kotlin.time.Duration.Companion.microseconds
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Date

/**
 * The constructor arguments feed the setup in init: network backs the HTTP data source and the DRM
 * provider, config supplies network and tunneling settings, viewsHolder receives the video size
 * and shutter removal, and the content protection registry goes to the offline DRM session
 * provider.
 */
internal class Media3ContentPlayer(
    private val context: Context,
    private val viewsHolder: PlayerRenderer,
    private val config: ValsaFenConfig,
    private val network: DefaultNetwork,
    private val contentProtectionIntegrationInitProvider: ContentProtectionIntegrationRegistry
) : AbstractContentPlayer() {

    /**
     * Starts as a placeholder, so windowStartMs is null until a timeline arrives. reset() restores this
     * state.
     */
    private var window: Timeline.Window = Timeline.Window().apply { isPlaceholder = true }
    /**
     * Reused by getPeriodDurationAt for every lookup, so what it holds is only valid until the
     * next lookup overwrites it.
     */
    private var scratchPeriod = Timeline.Period()
    /**
     * Runs on the main dispatcher and hosts the time-update loop and the logger attach and detach
     * calls; destroy cancels it, which also stops a running loop.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Kept as a field because loadSource sets the current typed source's headers on it as default
     * request properties, and reset clears them again.
     */
    private val httpDataSourceFactory = ExoHttpDataSource.Factory(network)
    /**
     * True from enableRendering until flushRenderingRequest sees the next tracks change. While it
     * is true, isRenderingBlocked reports blocked even though renderingEnabled is already set, so
     * buffered ranges, ready state and play() treat the player as not yet rendering.
     */
    private var enableRenderingRequested: Boolean = false

    /**
     * Set by handlePlayerError and read by getError; reset clears it so an old failure is not
     * reported for the next source.
     */
    private var playerError: ValsaFenException? = null
    /**
     * Offset in milliseconds added to the player's window-relative positions to get the times this
     * class reports. For example, a position of 30500 ms and an offset of 100000 ms give a current
     * time of 130.5 s.
     */
    private var windowAbsolutePositionMs: Long = 0

    private var source: SourceDescription? = null

    /**
     * NaN until the first non-placeholder timeline arrives, then the window length in seconds, or
     * positive infinity for live or unknown-length windows. Both updatePreload and setCurrentTime
     * branch on which of these it is.
     */
    private var duration: Double = Double.NaN
    /**
     * Holds the spans already closed off. computePlayed adds the span running from lastSeekTime to
     * now without storing it, so callers assign the result back whenever a span must be kept.
     */
    private var playedRanges: TimeRangesImpl = TimeRangesImpl.empty()
    private var seeking = false
    /**
     * Read by updatePreload, loadSource and reset. AUTO keeps the player prepared across loads and
     * resets, while other values stop it.
     */
    private var preload: PreloadType = PreloadType.NONE
    private var maxBitrate: Long? = null

    /**
     * Rebuilt from each non-placeholder timeline window and used to clamp seeks in setCurrentTime;
     * empty until then, which disables the clamping.
     */
    private var seekableRanges: TimeRangesImpl = TimeRangesImpl.empty()
    private var lastBufferedPosition = 0L
    private var volume: Double = 1.0
    private var muted: Boolean = false
    private var surface: Surface? = null
    /**
     * Start, in seconds, of the played span that is still open. Seeks set it, and finishSeek moves
     * it to the position where the seek landed.
     */
    private var lastSeekTime = 0.0
    /**
     * Previous seekable start in seconds. handleTimelineChanged compares against it so cues are
     * pruned only when the live window start moves forward.
     */
    private var lastSeekableStart = 0.0
    /**
     * Last DRM init data that produced encrypted events. An equal value arriving again, for
     * example from both the audio and the video format, is skipped.
     */
    private var lastDrmInitData: DrmInitData? = null
    /**
     * Records a play() made while rendering was blocked. flushRenderingRequest starts playback
     * once the block lifts, and isPaused counts it as not paused in the meantime.
     */
    private var playWhenRendering = false
    /**
     * Becomes true on the first non-empty tracks update and, together with a known duration, lets
     * updateReadyState go past HAVE_NOTHING.
     */
    private var hasTracks = false
    /**
     * Makes selectInitialTracks run at most once per source. It is set before the cache lookup, so
     * sources without a cache task also skip later attempts.
     */
    private var initialTracksSelected = false

    /**
     * Adapters stay in these maps when their group disappears from the tracks, so a group that
     * returns reuses its adapter. The maps are cleared only by reset.
     */
    private val audioTrackMap = mutableMapOf<TrackGroup, AudioTrackAdapter>()
    private val videoTrackMap = mutableMapOf<TrackGroup, VideoQualityAdapter>()
    private val textTrackMap = mutableMapOf<TrackGroup, MediaTextTrackAdapter>()
    /**
     * Input formats reported for a period that is not yet the current one, keyed by that period.
     * onTracksChanged applies them when the period becomes current, and handleTimelineChanged
     * drops entries whose period has left the timeline.
     */
    private val readingVideoFormat = mutableMapOf<MediaSource.MediaPeriodId, Format>()
    private val readingAudioFormat = mutableMapOf<MediaSource.MediaPeriodId, Format>()
    /**
     * One adapter per metadata kind. Every ID3 group feeds the same ID3 adapter through
     * updateTrackGroup, and the same holds for the other kinds.
     */
    private val metadataTrackMap = mutableMapOf<TextTrackType, MetadataTrackAdapter<*>>()
    private var thumbnailTrack: ExoThumbnailTrackAdapter? = null
    private val textTrackCueUpdater: TextTrackCueUpdater = TextTrackCueUpdater(this)

    /**
     * Each of these setters assigns inside mutateTrackSelection, so the new value is already
     * stored when updateTrackSelection rebuilds the parameters. Inside an outer batch, such as
     * reset, the rebuild waits for the batch to finish.
     */
    var audioEnabled: Boolean = true
        set(value) {
            mutateTrackSelection {
                field = value
            }
        }

    var videoEnabled: Boolean = true
        set(value) {
            mutateTrackSelection {
                field = value
            }
        }

    var textEnabled: Boolean = true
        set(value) {
            mutateTrackSelection {
                field = value
            }
        }

    /**
     * Replaced per track group by updateMetadataTrackSelections and added as extra overrides in
     * updateTrackSelection only while rendering is enabled.
     */
    private var metadataSelectionOverrides = mutableListOf<TrackSelectionOverride>()
    /**
     * Language preference lists passed to the track selector, filled from a matching cache task's
     * parameters and emptied by reset.
     */
    private var preferredAudioLanguages: Array<String> = emptyArray()
    private var preferredTextLanguages: Array<String> = emptyArray()

    /**
     * Shares the text track list and the cue updater, so any date range track it creates shows up
     * with the other text tracks. It only runs for typed sources marked as HLS date range.
     */
    private val dateRangeExtractor = HlsDateRangeExtractor(getTextTracks(), textTrackCueUpdater)

    /**
     * Starts as NaN so the first dispatchTimeUpdate always fires, because NaN compares unequal to
     * every current time.
     */
    private var lastTimeUpdate = Double.NaN
    /**
     * Starts as paused, so an updatePausedState that finds the player paused dispatches nothing
     * until playback actually starts.
     */
    private var lastPaused = true

    /**
     * Set when the player pauses at the end of a media item, which happens after preloadSource
     * turns on pausing at item ends. isEnded treats this as ended even though the player state is
     * not ENDED.
     */
    private var isPausedAfterEnd = false
    private var typedSource: TypedSource? = null
    /**
     * The running time-update loop, launched when playback starts and cancelled when it stops.
     */
    private var timeUpdateJob: Job? = null

    private val abr: Abr
    private val latencyManager: LiveLatencyManager
    private val hesp: LatencyHespApi
    private val bandwidthMeter: SwitchableBandwidthMeter
    private val trackSelector: THEOTrackSelector
    private val logTagWatcher: TagEnabledListener
    internal val exoplayer: ExoPlayer
    private val metrics: ExoPlayerMetrics

    /**
     * Nesting depth of mutateTrackSelection calls. updateTrackSelection does nothing while it is
     * above zero, so only the outermost batch applies the parameters.
     */
    var pendingTrackSelectionMutations: Int = 0

    /**
     * No-op callback that lets preloadSource pass a method reference where setSource expects a
     * result callback.
     */
    private fun acceptVoid(void: Void?) {}

    var audioSelectionOverride: TrackSelectionOverride? = null
        set(value) {
            mutateTrackSelection {
                field = value
            }
        }

    var videoSelectionOverride: TrackSelectionOverride? = null
        set(value) {
            mutateTrackSelection {
                field = value
            }
        }

    var textSelectionOverride: TrackSelectionOverride? = null
        set(value) {
            mutateTrackSelection {
                field = value
            }
        }

    var thumbnailSelectionOverride: TrackSelectionOverride? = null
        set(value) {
            mutateTrackSelection {
                field = value
            }
        }

    /**
     * Drives whether every track type is disabled in updateTrackSelection. It starts as false, so
     * a freshly loaded item prepares without selecting any renderer tracks until enableRendering
     * runs.
     */
    private var renderingEnabled: Boolean = false

    /**
     * Null while the window is a placeholder or while the window start is unset.
     */
    val windowStartMs: Long?
        get() {
            if (window.isPlaceholder) {
                return null
            }
            return window.windowStartTimeMs.takeIf { it != C.TIME_UNSET }
        }

    init {
        // The same abr object also feeds AbrLoadControl and supplies the strategy that
        // updateTrackSelection passes to the selector.
        abr = PlayerAbr(this, DefaultAbr())
        latencyManager = LiveLatencyManager()
        hesp = LatencyHespApi(this, latencyManager)
        // Switched to the current source type in loadSource and reset whenever a waiting event is
        // dispatched.
        bandwidthMeter = SwitchableBandwidthMeter(context)

        // Register the timecode MIME type as a metadata track type
        MimeTypes.registerCustomMimeType("application/timecode", "application/timecode", C.TRACK_TYPE_METADATA)

        // The SDK cache holds offline tasks and is used for DRM and cached track preferences.
        // mediaCache holds the media bytes read by the data source chain.
        val cache = ValsaFenGlobal.getSharedInstance(context).cache
        val mediaCache = CacheSingletons.getCache(context)
        val persistentStorage = AppContextHelper.getSingleTon().persistentStorage

        // Requests go through persistent storage first, and the HTTP factory is used for the
        // network.
        val delegateUpstreamDataSourceFactory =
            PersistentStorageDataSource.PersistentStorageDataSourceFactory(
                persistentStorage,
                httpDataSourceFactory
            )

        // A null write sink makes the cache read-only here: cached bytes are served, and anything
        // fetched from upstream is not written back.
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(mediaCache)
            .setCacheWriteDataSinkFactory(null)
            .setUpstreamDataSourceFactory(delegateUpstreamDataSourceFactory)

        // DefaultDataSource handles local schemes itself and hands network URIs to the cache
        // chain.
        val upstreamFactory = DefaultDataSource.Factory(context, cacheDataSourceFactory)

        // The DRM provider and error policy stored here are copied onto whichever per-format
        // factory handles each media item.
        val mediaSourceFactory = MediaSourceFactory(upstreamFactory)
        mediaSourceFactory.setDrmSessionManagerProvider(
            OfflineDrmSessionProvider(
                network,
                cache,
                contentProtectionIntegrationInitProvider
            )
        )

        mediaSourceFactory
            .setLoadErrorHandlingPolicy(
                NetworkLoadErrorHandlingPolicy(config.getNetworkConfiguration())
            )

        // TrackSelector setup
        val trackSelectionFactory = ExoAdaptiveTrackSelection.CachingFactory(
            mediaCache,
            CacheSingletons.getCacheKeyFactory(),
            persistentStorage
        )
        // Cached-download aware track selection: the caching factory gets the media cache, key
        // factory and persistent storage.
        trackSelector = THEOTrackSelector(context, trackSelectionFactory)

        // RenderFactory setup
        val renderersFactory = CustomRenderersFactory(context, true)
        // LoadControl setup
        val loadControl = AbrLoadControl(abr)

        // setup exoplayer
        val playerBuilder = ExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(trackSelector)
            .setBandwidthMeter(bandwidthMeter)
            .setRenderersFactory(renderersFactory)
            .setLoadControl(loadControl)
            .setLivePlaybackSpeedControl(latencyManager)

        // Everything the builder receives must already exist, which is why abr, the latency
        // manager, the bandwidth meter and the track selector are assigned first.
        exoplayer = playerBuilder.build()

        exoplayer.addListener(PlayerEventListener())
        exoplayer.addAnalyticsListener(AnalyticsEventListener())

        // logging
        val media3Logger = Media3Logger()
        // The logger is attached only while its tag is enabled. TagListener attaches or detaches
        // it when the tag is switched later.
        if (LoggerImpl.isTagEnabled("THEO_Media3")) {
            exoplayer.addAnalyticsListener(media3Logger)
        }
        logTagWatcher = TagListener(media3Logger)
        LoggerImpl.addTagEnabledListener(logTagWatcher)

        // The latency manager is both the builder's live speed control and a player observer, so
        // it can only receive the player once the player exists.
        latencyManager.setPlayer(exoplayer)
        metrics = ExoPlayerMetrics(exoplayer)

        // With renderingEnabled still false, this first update disables every track type until
        // rendering is enabled.
        updateTrackSelection()
    }

    /**
     * Uses the live playing state, so a span that is still playing is included without being
     * stored.
     */
    override fun getPlayed(): TimeRanges {
        return computePlayed(exoplayer.isPlaying)
    }

    override fun getVideoWidth(): Int {
        return exoplayer.videoSize.width
    }

    override fun getVideoHeight(): Int {
        return exoplayer.videoSize.height
    }

    /**
     * Returns at most one range, from the current position to the buffered position, shifted into
     * reported time. For example, position 5000, buffered 12000 and offset 100000 give [105, 112].
     * It is empty while rendering is blocked or when nothing is buffered ahead.
     */
    override fun getBuffered(): TimeRangesImpl {
        val position = exoplayer.currentPosition
        val bufferedPosition = if (isRenderingBlocked()) 0L else exoplayer.bufferedPosition
        return if (position < bufferedPosition) {
            val start =
                (position + windowAbsolutePositionMs).milliseconds.toDouble(DurationUnit.SECONDS)
            val end =
                (bufferedPosition + windowAbsolutePositionMs).milliseconds.toDouble(
                    DurationUnit.SECONDS
                )
            TimeRangesImpl(listOf(TimeRangeImpl(start, end)))
        } else {
            TimeRangesImpl.empty()
        }
    }

    override fun getSurface(): Surface? {
        return surface
    }

    /**
     * The surface is kept so getSurface returns what was set even though the player also holds it.
     */
    override fun setSurface(surface: Surface?) {
        this.surface = surface
        exoplayer.setVideoSurface(surface)
    }

    /**
     * Seeks in reported seconds. An infinite time on a finite source becomes 0. The value is
     * clamped into the seekable range, then converted to a window-relative position: 130.5 s with
     * an offset of 100000 ms gives 30500 ms.
     */
    override fun setCurrentTime(time: Double) {
        // Closes the span played so far before the position jumps, so it is not extended across
        // the seek.
        playedRanges = computePlayed()
        var newValue = time
        if (newValue.isInfinite() && !duration.isInfinite() && !duration.isNaN()) {
            newValue = 0.0
        }
        if (seekableRanges.isNotEmpty()) {
            newValue = seekableRanges.clipToNearest(newValue)
        }
        // An infinite or NaN target becomes C.TIME_UNSET, which the player treats as a seek to the
        // default position, for example the live edge of a live window.
        val position = if (!newValue.isInfinite() && !newValue.isNaN()) {
            newValue.toDuration(DurationUnit.SECONDS).inWholeMilliseconds - windowAbsolutePositionMs
        } else {
            C.TIME_UNSET
        }
        // Rendering is enabled and the player prepared first, so a seek made before play also
        // starts loading.
        enableRendering()
        prepareIfIdle()
        exoplayer.seekTo(position)
    }

    /**
     * Seeks to a wall-clock time measured from the window start. A window start of 1000000 ms and
     * a date of 1005000 ms give a position of 5000 ms. Earlier dates clamp to 0, and nothing
     * happens without a known window start or with a null date.
     */
    override fun setCurrentProgramDateTime(date: Date?) {
        if (date != null) {
            val seekTo = date.time - (windowStartMs ?: return)
            enableRendering()
            prepareIfIdle()
            exoplayer.seekTo(seekTo.coerceAtLeast(0L))
        }
    }

    /**
     * Rates of zero or below are ignored. Only the speed changes, and the pitch from the current
     * parameters is kept.
     */
    override fun setPlaybackRate(rate: Double) {
        if (rate <= 0.0) return
        exoplayer.setPlaybackParameters(
            exoplayer
                .playbackParameters
                .withSpeed(
                    rate.toFloat()
                )
        )
    }

    /**
     * && binds tighter than ||, so a pause at the end of a media item counts as ended on its own.
     * The ENDED state counts only with a source loaded and rendering not blocked.
     */
    override fun isEnded(): Boolean {
        return isPausedAfterEnd || exoplayer.playbackState == Player.STATE_ENDED && source != null && !isRenderingBlocked()
    }

    override fun getHespApi(): HespApi {
        return hesp
    }

    override fun getLatencyManager(): LatencyManager {
        return latencyManager
    }

    override fun getMetrics(): Metrics {
        return metrics
    }

    override fun getAbr(): Abr = abr

    /**
     * The tag listener is removed first so it cannot launch logger changes on a released player.
     * Cancelling the scope also stops any running time-update loop.
     */
    override fun destroy(callback: ResultCallback<Void?>?) {
        LoggerImpl.removeTagEnabledListener(logTagWatcher)
        metrics.destroy()
        exoplayer.release()
        latencyManager.destroy()
        hesp.destroy()
        scope.cancel()
        super.destroy(callback)
    }

    override fun setAspectRatio(aspectRatio: AspectRatio) {
        // no-op
    }

    /**
     * Only the first typed source is loaded. A null description or an empty source list stops the
     * player instead. Either way a source change event is dispatched and the callback gets its
     * result.
     */
    override fun setSource(source: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void>?) {
        this.source = source
        val typedSource = source?.sources?.firstOrNull()
        if (source != null && typedSource != null) {
            this.typedSource = typedSource
            loadSource(typedSource, source)
        } else {
            stopPlayer()
        }
        dispatchEvent(SourceChangeEventImpl(Date(), source, PlaybackPipeline.MEDIA3))
        callback?.onResult(null)
    }

    /**
     * Without a current source this acts as setSource. Otherwise the new item is appended behind
     * the current one, and the player pauses at each item end so the current item does not run
     * straight into the preloaded one. The appended item gets no latency configuration, so only
     * its liveOffset applies.
     */
    override fun preloadSource(source: SourceDescription, config: ValsaFenConfig) {
        if (getSource() == null) {
            this.setSource(source, config, ::acceptVoid)
        } else {
            val firstTypedSource = source.sources.first()
            this.exoplayer.pauseAtEndOfMediaItems = true
            this.exoplayer.addMediaItem(
                buildMediaItem(
                    firstTypedSource,
                    firstTypedSource.type
                        ?: SourceTypeDetector.guessSourceTypeFromUrl(firstTypedSource.src),
                    null,
                    source
                )
            )
        }
    }

    /**
     * Moves to the appended item and then removes the item at index 0, which is the item that was
     * playing when the playlist held the current item followed by the preloaded one. Does nothing
     * when no next item exists.
     */
    override fun switchToPreloaded() {
        if (exoplayer.hasNextMediaItem()) {
            isPausedAfterEnd = false
            exoplayer.seekToNextMediaItem()
            exoplayer.removeMediaItem(0)
        }
    }

    /**
     * Stops only a player that is active or holds an error, which returns it to idle so
     * prepareIfIdle can prepare it again.
     */
    private fun stopPlayer() {
        if (exoplayer.playbackState != Player.STATE_IDLE ||
            exoplayer.playerError != null
        ) {
            exoplayer.stop()
        }
    }

    /**
     * All selection fields are reset inside one batch, so the player gets a single selection
     * update. Headers are cleared so they do not reach the next source. The player is stopped
     * unless preload is AUTO and there is no player error.
     */
    override fun reset(callback: ResultCallback<Void?>?) {
        source = null
        typedSource = null
        duration = Double.NaN
        playedRanges = TimeRangesImpl.empty()
        seeking = false
        seekableRanges = TimeRangesImpl.empty()

        // A fresh placeholder window makes windowStartMs and getCurrentProgramDateTime report null
        // until a new timeline arrives.
        window = Timeline.Window().apply { isPlaceholder = true }
        windowAbsolutePositionMs = 0
        lastBufferedPosition = 0
        lastSeekTime = 0.0
        lastSeekableStart = 0.0
        lastTimeUpdate = Double.NaN
        lastDrmInitData = null

        lastPaused = true

        hasTracks = false
        trackSelector.reset()
        audioTrackMap.clear()
        videoTrackMap.clear()
        textTrackMap.clear()
        readingVideoFormat.clear()
        readingAudioFormat.clear()
        metadataTrackMap.clear()
        // The thumbnail adapter is destroyed rather than kept, unlike the map-based adapters,
        // which are only dropped from their maps.
        thumbnailTrack?.destroy()
        thumbnailTrack = null

        isPausedAfterEnd = false
        initialTracksSelected = false

        playerError = null

        metrics.reset()
        dateRangeExtractor.reset()
        textTrackCueUpdater.reset()

        // Everything in this block, including clearing the media items, lands before the single
        // parameter update that runs when the block exits.
        mutateTrackSelection {
            audioEnabled = true
            videoEnabled = true
            textEnabled = true
            audioSelectionOverride = null
            videoSelectionOverride = null
            textSelectionOverride = null
            thumbnailSelectionOverride = null
            metadataSelectionOverrides.clear()
            maxBitrate = null
            preferredAudioLanguages = emptyArray()
            preferredTextLanguages = emptyArray()
            exoplayer.clearMediaItems()
        }

        httpDataSourceFactory.setDefaultRequestProperties(emptyMap())

        // Pausing here closes the played span and dispatches a pause event if playback was
        // running.
        pause()
        if (preload != PreloadType.AUTO || exoplayer.playerError != null) {
            stopPlayer()
        }

        super.reset(callback)
    }

    /**
     * Builds the item that MediaSourceFactory receives. The latency configuration's seconds become
     * milliseconds, so a target offset of 1.5 becomes 1500. Without a configuration, only the
     * typed source's liveOffset sets a target offset. The extras carry a SourceBundle, which
     * MediaSourceFactory reads back to choose text tracks and CMCD settings.
     */
    private fun buildMediaItem(
        typedSource: TypedSource,
        sourceType: SourceType,
        latencyConfig: LatencyConfiguration?,
        sourceDescription: SourceDescription
    ): MediaItem {
        val item = MediaItem.Builder()
            .setUri(typedSource.src)
            .setMimeType(sourceType.getAsExoMimeType())
        val liveConfiguration = MediaItem.LiveConfiguration.Builder()
        if (latencyConfig != null) {
            liveConfiguration
                .setTargetOffsetMs(latencyConfig.targetOffset.toDuration(DurationUnit.SECONDS).toLong(DurationUnit.MILLISECONDS))
                .setMinOffsetMs(latencyConfig.minimumOffset.toDuration(DurationUnit.SECONDS).toLong(DurationUnit.MILLISECONDS))
                .setMaxOffsetMs(latencyConfig.maximumOffset.toDuration(DurationUnit.SECONDS).toLong(DurationUnit.MILLISECONDS))
                .setMinPlaybackSpeed(latencyConfig.minimumPlaybackRate.toFloat())
                .setMaxPlaybackSpeed(latencyConfig.maximumPlaybackRate.toFloat())
        } else {
            typedSource.liveOffset?.let {
                liveConfiguration.setTargetOffsetMs(
                    it.toDouble().toDuration(DurationUnit.SECONDS).toLong(DurationUnit.MILLISECONDS)
                )
            }
        }
        item.setLiveConfiguration(liveConfiguration.build())
        val builder = MediaMetadata.Builder()
        builder.setExtras(SourceBundle(typedSource, sourceDescription.textTracks).toBundle())
        item.setMediaMetadata(builder.build())
        return item.build()
    }

    private fun loadSource(typedSource: TypedSource, sourceDescription: SourceDescription) {
        val sourceType = typedSource.type ?: SourceTypeDetector.guessSourceTypeFromUrl(typedSource.src)
        // HESP sources without their own latency configuration fall back to the default HESP
        // configuration, and other types get none.
        val latencyConfig = typedSource.latencyConfiguration ?: when (sourceType) {
            SourceType.HESP -> DEFAULT_HESP_LATENCY_CONFIGURATION
            else -> null
        }

        val mediaItem: MediaItem = buildMediaItem(typedSource, sourceType, latencyConfig, sourceDescription)

        // An ABR cap from the description is applied first. applyCachedTrackPreferences may then
        // replace it with a matching cache task's bandwidth.
        sourceDescription.abr?.maxBitrate?.let {
            this.maxBitrate = it.toInt().toLong()
        }
        applyCachedTrackPreferences()

        // The latency manager and bandwidth meter are switched before the item is set, so they
        // apply from the first load of the new source.
        latencyManager.setLatencyConfiguration(sourceType, latencyConfig)
        bandwidthMeter.switchSourceType(sourceType)

        val headers = typedSource.headers
        httpDataSourceFactory.setDefaultRequestProperties(headers.orEmpty())

        // don't do it if auto-playing
        if (PreloadType.AUTO != preload) {
            stopPlayer()
            enableRenderingRequested = false
            setRenderingEnabled(false)
        }
        exoplayer.setMediaItem(mediaItem)
        // Depending on preload, this may prepare the player right away.
        updatePreload()
    }

    /**
     * If playback had ended, it restarts from the default position. While rendering is still
     * blocked, the start is deferred to flushRenderingRequest through playWhenRendering, and
     * updatePausedState dispatches the play event either way.
     */
    override fun play() {
        enableRendering()
        prepareIfIdle()
        if (isEnded()) {
            exoplayer.seekToDefaultPosition()
        }
        if (isRenderingBlocked()) {
            playWhenRendering = true
        } else {
            exoplayer.play()
        }
        updatePausedState()
    }

    override fun pause() {
        // Closes the current played span before the player stops advancing.
        playedRanges = computePlayed()
        playWhenRendering = false
        exoplayer.pause()
        updatePausedState()
    }

    /**
     * Adds the span from lastSeekTime to the current time only while playing and not seeking. For
     * example, lastSeekTime 10 and current time 25 add [10, 25] to the stored ranges. A current
     * time at or before lastSeekTime adds nothing.
     */
    private fun computePlayed(isPlaying: Boolean = exoplayer.isPlaying): TimeRangesImpl {
        var ranges = playedRanges
        if (isPlaying && !seeking) {
            val currentTime = getCurrentTime()
            if (lastSeekTime < currentTime) {
                ranges = ranges.union(
                    TimeRangesImpl(
                        listOf(
                            TimeRangeImpl(
                                lastSeekTime,
                                currentTime,
                                false,
                                true
                            )
                        )
                    )
                )
            }
        }
        return ranges
    }

    /**
     * Stores the played ranges using the given playing state rather than the player's live one.
     */
    fun updatePlayed(isPlaying: Boolean) {
        playedRanges = computePlayed(isPlaying)
    }

    /**
     * METADATA only prepares the player, so nothing renders. AUTO also enables rendering once the
     * duration is finite, while live or not-yet-known durations only prepare.
     * handleTimelineChanged calls this again when the duration changes, and with no source it does
     * nothing.
     */
    internal fun updatePreload() {
        if (source == null) {
            return
        }
        when (preload) {
            PreloadType.METADATA -> prepareIfIdle()
            PreloadType.AUTO -> if (duration.isInfinite() || duration.isNaN()) {
                prepareIfIdle()
            } else {
                enableAndPrepare()
            }
            else -> {}
        }
    }

    private fun enableAndPrepare() {
        enableRendering()
        prepareIfIdle()
    }

    /**
     * Playing starts a loop that sends time and progress updates each interval and completes any
     * open seek. Stopping closes the played span with isPlaying forced to true, since the player
     * already reports not playing at this point, and may dispatch a waiting event.
     */
    private fun onPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            timeUpdateJob = scope.launch {
                while (isActive) {
                    dispatchTimeUpdate()
                    updateBufferedProgress()
                    delay(TimeUpdateConfig.timeUpdateInterval)
                }
            }
            finishSeek()
            dispatchEvent(PlayingEventImpl(Date(), getCurrentTime()))
        } else {
            playedRanges = computePlayed(true)
            timeUpdateJob?.cancel()
            onPlayStarted()
        }
    }

    /**
     * Blocked when rendering is off or its enabling is still pending a tracks update.
     */
    private fun isRenderingBlocked(): Boolean {
        return !renderingEnabled || enableRenderingRequested
    }

    /**
     * Should be playing but is not: not paused, not ended, no error, and the player not actually
     * playing.
     */
    private fun isBuffering(): Boolean {
        return !isPaused() && !isEnded() && exoplayer.playerError == null && !exoplayer.isPlaying
    }

    private fun isMetadataReady(): Boolean {
        return !duration.isNaN() && hasTracks
    }

    /**
     * Resets the bandwidth meter and reports waiting only when playback is wanted but stalled.
     */
    private fun onPlayStarted() {
        if (isBuffering()) {
            bandwidthMeter.reset()
            dispatchEvent(WaitingEventImpl(Date(), getCurrentTime()))
        }
    }

    /**
     * A repeated seek notification for the same time while already seeking is ignored, so one user
     * seek yields one seeking event.
     */
    private fun onSeekStarted() {
        val currentTime = getCurrentTime()
        if (!(seeking && lastSeekTime == currentTime)) {
            playedRanges = computePlayed()
            seeking = true
            lastSeekTime = currentTime
            dispatchEvent(SeekingEventImpl(Date(), currentTime))
        }
    }

    /**
     * Completes an open seek: the new played span starts where the seek landed, and a seeked event
     * and a time update are sent. Without an open seek it does nothing.
     */
    private fun finishSeek() {
        if (!seeking) {
            return
        }
        val currentTime = getCurrentTime()
        seeking = false
        lastSeekTime = currentTime
        dispatchEvent(SeekedEvent(Date(), currentTime))
        dispatchTimeUpdate()
    }

    /**
     * Reports progress only when the buffered position moved by more than 100 ms. From 5000, a new
     * value of 5080 is ignored and 5150 fires. While rendering is blocked the position counts as
     * 0.
     */
    private fun updateBufferedProgress() {
        val bufferedPosition = if (isRenderingBlocked()) 0L else exoplayer.bufferedPosition
        if (abs(lastBufferedPosition - bufferedPosition) > 100L) {
            lastBufferedPosition = bufferedPosition
            dispatchEvent(ProgressEventImpl(PlayerEventTypes.PROGRESS, Date(), getCurrentTime()))
        }
    }

    /**
     * Skips the event when the time has not changed since the last update, for example while
     * paused between loop ticks.
     */
    private fun dispatchTimeUpdate() {
        val currentTime = getCurrentTime()
        if (lastTimeUpdate != currentTime) {
            lastTimeUpdate = currentTime
            dispatchEvent(TimeUpdateEventImpl(Date(), currentTime, getCurrentProgramDateTime()))
        }
    }

    /**
     * Dispatches play or pause only on an actual change from lastPaused, so callers can invoke it
     * freely. A change to playing also checks for a stall.
     */
    private fun updatePausedState() {
        val paused = isPaused()
        if (lastPaused == paused) {
            return
        }
        lastPaused = paused
        if (paused) {
            dispatchEvent(PauseEventImpl(Date(), getCurrentTime()))
        } else {
            dispatchEvent(PlayEventImpl(Date(), getCurrentTime()))
            onPlayStarted()
        }
    }

    /**
     * Runs on each tracks change. The first one after enableRendering lifts the block, refreshes
     * ready state and ended handling, and then starts any play() that was deferred while blocked.
     */
    private fun flushRenderingRequest() {
        if (enableRenderingRequested && renderingEnabled) {
            enableRenderingRequested = false
            check(!isRenderingBlocked())
            onPlaybackStateUpdated()
            // play() was called while rendering was blocked
            if (playWhenRendering) {
                playWhenRendering = false
                exoplayer.play()
            }
        }
    }

    /**
     * On reaching the end, the player is paused so isPaused and the played ranges settle before
     * the ended event.
     */
    private fun onPlaybackStateUpdated() {
        updateReadyState()
        updateBufferedProgress()
        if (isEnded()) {
            pause()
            dispatchEvent(EndedEventImpl(Date(), getCurrentTime()))
        }
    }

    /**
     * Idle or missing metadata gives HAVE_NOTHING. Buffering, or ready while rendering is blocked,
     * gives HAVE_METADATA. Ready or ended with rendering on gives HAVE_FUTURE_DATA, which also
     * completes any open seek.
     */
    private fun updateReadyState() {
        val playbackState = exoplayer.playbackState
        val newState = if (playbackState == Player.STATE_IDLE || !isMetadataReady()) {
            ReadyState.HAVE_NOTHING
        } else if (playbackState == Player.STATE_BUFFERING) {
            ReadyState.HAVE_METADATA
        } else if (isRenderingBlocked()) {
            ReadyState.HAVE_METADATA // rendering blocked, not able to progress
        } else if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
            ReadyState.HAVE_FUTURE_DATA
        } else {
            ReadyState.HAVE_NOTHING
        }
        setReadyState(newState)
        if (getReadyState() >= ReadyState.HAVE_FUTURE_DATA) {
            finishSeek()
        }
    }

    /**
     * Wrapped so that every flip immediately rebuilds the parameters, enabling or disabling all
     * track types.
     */
    private fun setRenderingEnabled(enabled: Boolean) {
        mutateTrackSelection {
            renderingEnabled = enabled
        }
    }

    /**
     * Prepares only from idle and with a source, and dispatches loadstart only when prepare was
     * actually called.
     */
    private fun prepareIfIdle() {
        if (source == null) {
            return
        }
        if (exoplayer.playbackState == Player.STATE_IDLE) {
            exoplayer.prepare()
            dispatchEvent(
                LoadStartEvent(
                    PlayerEventTypes.LOADSTART,
                    Date()
                )
            )
        }
    }

    /**
     * Marks the enable as pending, so rendering stays reported as blocked until the next tracks
     * update calls flushRenderingRequest.
     */
    private fun enableRendering() {
        if (!renderingEnabled) {
            enableRenderingRequested = true
            setRenderingEnabled(true)
        }
    }

    /**
     * Turns rendering off and drops any pending enable request.
     */
    private fun disableRendering() {
        enableRenderingRequested = false
        setRenderingEnabled(false)
    }

    /**
     * Renderer failures are reported as "Decode error" plus the first line of the cause's message,
     * so a cause of "a\nb" gives "Decode error: a". Other failures keep their own message.
     */
    private fun getPlaybackErrorMessage(e: ExoPlaybackException): String? {
        return if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            val builder = StringBuilder()
            builder.append("Decode error")
            e.cause?.message?.let { msg -> builder.append(": ").append(msg.substringBefore('\n')) }
            builder.toString()
        } else
            e.message
    }

    /**
     * The stored volume survives muting, since only the value passed to the player becomes 0.
     */
    override fun setMuted(muted: Boolean) {
        this.muted = muted
        applyVolumeAndMute()
    }

    override fun isMuted(): Boolean {
        return muted
    }

    override fun getVolume(): Double {
        return volume
    }

    override fun setVolume(volume: Double) {
        this.volume = volume
        applyVolumeAndMute()
    }

    override fun getPreload(): PreloadType {
        return preload
    }

    override fun setPreload(preload: PreloadType) {
        this.preload = preload
        updatePreload()
    }

    override fun getSource(): SourceDescription? {
        return source
    }

    /**
     * Player position plus the window offset, in seconds.
     */
    override fun getCurrentTime(): Double {
        return (exoplayer.currentPosition + windowAbsolutePositionMs).milliseconds.toDouble(DurationUnit.SECONDS)
    }

    /**
     * Wall-clock time as window start plus position in milliseconds, or null without a known
     * window start.
     */
    override fun getCurrentProgramDateTime(): Date? {
        val windowStartMs = windowStartMs ?: return null
        return Date(exoplayer.currentPosition + windowStartMs)
    }

    override fun getPlaybackRate(): Double {
        return exoplayer.playbackParameters.speed.toDouble()
    }

    override fun getSeekable(): TimeRanges {
        return seekableRanges
    }

    /**
     * Idle and ended count as paused. A play() deferred by blocked rendering counts as not paused
     * even though the player's playWhenReady is still false.
     */
    override fun isPaused(): Boolean {
        return (
            exoplayer.playbackState == Player.STATE_IDLE ||
                exoplayer.playbackState == Player.STATE_ENDED ||
                !exoplayer.playWhenReady && !playWhenRendering
            )
    }

    override fun isSeeking(): Boolean {
        return seeking
    }

    override fun getDuration(): Double {
        return duration
    }

    override fun getError(): String? {
        return playerError?.message
    }

    /**
     * Accepts a description by its first typed source only. Legacy-pipeline sources are rejected,
     * and the exhaustive when means any new source type must be listed here before this compiles.
     */
    object Media3PlayerFactory : ContentPlayerFactory {
        override fun canPlaySource(source: SourceDescription): Boolean {
            val typedSource = source.sources.firstOrNull() ?: return false
            if (typedSource.playbackPipeline == PlaybackPipeline.LEGACY) {
                return false
            }
            val sourceType = typedSource.type ?: SourceTypeDetector.guessSourceTypeFromUrl(typedSource.src)

            return when (sourceType) {
                SourceType.THEOLIVE,
                SourceType.MILLICAST -> false
                SourceType.DASH,
                SourceType.HLS,
                SourceType.HLSX,
                SourceType.MP4,
                SourceType.AAC,
                SourceType.MKV,
                SourceType.MP3,
                SourceType.WAV,
                SourceType.HESP -> true
            }
        }

        override fun createPlayer(
            context: Context,
            viewsHolder: PlayerRenderer,
            config: ValsaFenConfig,
            lifecycleManager: LifeCycleDispatcher,
            network: DefaultNetwork
        ): ContentPlayer {
            return Media3ContentPlayer(
                context,
                viewsHolder,
                config,
                network,
                ValsaFenGlobalImpl.getSharedInstance(context).contentProtectionIntegrationInitProvider
            )
        }

        override fun getContentPlayerType(): ContentPlayerType {
            return ContentPlayerType.MEDIA3
        }
    }

    /**
     * Event logger whose output goes to both logcat and the SDK logger, but only while the tag is
     * enabled, so a logger left attached after the tag is disabled writes nothing.
     */
    private inner class Media3Logger : EventLogger("THEO_Media3") {
        override fun logd(msg: String) {
            if (LoggerImpl.isTagEnabled("THEO_Media3")) {
                Log.d("THEO_Media3", msg)
                LoggerImpl.dispatchLog(Log.DEBUG, "THEO_Media3", msg)
            }
        }

        override fun loge(msg: String) {
            if (LoggerImpl.isTagEnabled("THEO_Media3")) {
                Log.e("THEO_Media3", msg)
                LoggerImpl.dispatchLog(Log.ERROR, "THEO_Media3", msg)
            }
        }
    }

    /**
     * Attaches or detaches the logger when its tag is toggled, doing the change on the main-thread
     * scope.
     */
    private inner class TagListener(private val listener: Media3Logger) : TagEnabledListener {
        override fun onTagEnabled(tag: String) {
            if (tag == "THEO_Media3") {
                scope.launch {
                    exoplayer.addAnalyticsListener(listener)
                }
            }
        }

        override fun onTagDisabled(tag: String) {
            if (tag == "THEO_Media3") {
                scope.launch {
                    exoplayer.removeAnalyticsListener(listener)
                }
            }
        }
    }

    private inner class PlayerEventListener : Player.Listener {
        /**
         * A pause caused by reaching the end of a media item marks the player as paused after end
         * and reports ended. Any other reason clears that mark. Callbacks arriving with no source
         * are ignored.
         */
        override fun onPlayWhenReadyChanged(
            playWhenReady: Boolean,
            reason: Int
        ) {
            if (source == null) {
                return
            }
            isPausedAfterEnd = reason == Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM
            if (isPausedAfterEnd) {
                dispatchEvent(
                    EndedEventImpl(
                        Date(),
                        getCurrentTime()
                    )
                )
            }
            updatePausedState()
        }

        /**
         * The timeline is processed before the progress check so the new window offset is already
         * in effect.
         */
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            handleTimelineChanged(timeline)
            updateBufferedProgress()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            onPlayingChanged(isPlaying)
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            dispatchEvent(
                PlaybackRateChangeEvent(
                    Date(),
                    getCurrentTime(),
                    getPlaybackRate()
                )
            )
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            onPlaybackStateUpdated()
        }

        override fun onPlayerError(error: PlaybackException) {
            handlePlayerError(error)
        }

        /**
         * The shutter view is removed only once a video frame has actually been rendered.
         */
        override fun onRenderedFirstFrame() {
            viewsHolder.removeShutter()
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // An unknown size carries no dimensions, so neither the view nor listeners are
            // updated.
            if (videoSize == VideoSize.UNKNOWN) return
            viewsHolder.setSize(videoSize.width, videoSize.height)
            dispatchEvent(
                VideoSizeChangeEvent(
                    Date(),
                    getCurrentTime(),
                    videoSize.width,
                    videoSize.height
                )
            )
        }

        override fun onIsLoadingChanged(isLoading: Boolean) {
            updateBufferedProgress()
        }

        override fun onCues(cueGroup: CueGroup) {
            handleCues(cueGroup)
        }

        override fun onMetadata(metadata: Metadata) {
            handleMetadata(metadata)
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            // Both user seeks and player adjustments of a seek open the seeking state. finishSeek
            // closes it once ready state or playback resumes.
            if (reason == Player.DISCONTINUITY_REASON_SEEK || reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) {
                onSeekStarted()
            }
        }

        /**
         * Reports the stored volume rather than the player's, which reads 0 while muted.
         */
        override fun onVolumeChanged(volume: Float) {
            dispatchEvent(
                VolumeChangeEvent(
                    Date(),
                    getCurrentTime(),
                    getVolume()
                )
            )
        }

    }

    /**
     * Muting is done by sending 0 to the player, so unmuting restores the stored volume.
     */
    private fun applyVolumeAndMute() {
        exoplayer.setVolume(if (muted) 0.0f else volume.toFloat())
    }

    private inner class AnalyticsEventListener : AnalyticsListener {
        override fun onDrmKeysLoaded(eventTime: AnalyticsListener.EventTime) {
            dispatchProtectionSuccess()
        }

        override fun onDrmKeysRestored(eventTime: AnalyticsListener.EventTime) {
            dispatchProtectionSuccess()
        }

        /**
         * Failures raised by the license callback are classified as license acquisition errors and
         * all others as MediaDrm errors before being mapped to the SDK's error code.
         */
        override fun onDrmSessionManagerError(
            eventTime: AnalyticsListener.EventTime,
            error: Exception
        ) {
            val code = DrmUtil.getErrorCodeForMediaDrmException(
                error,
                if (error is MediaDrmCallbackException) {
                    DrmUtil.ERROR_SOURCE_LICENSE_ACQUISITION
                } else {
                    DrmUtil.ERROR_SOURCE_EXO_MEDIA_DRM
                }
            )
            dispatchProtectionError(ErrorCodeMapper.mapErrorCode(code), error)
        }

        override fun onDrmSessionAcquired(
            eventTime: AnalyticsListener.EventTime,
            state: Int
        ) {
            if (state == 4) {
                // STATE_OPENED_WITH_KEYS
                dispatchProtectionSuccess()
            }
        }

        override fun onAudioInputFormatChanged(
            eventTime: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?
        ) {
            // A format whose eventTime.mediaPeriodId differs from eventTime.currentMediaPeriodId is
            // parked under mediaPeriodId. onTracksChanged applies it once currentMediaPeriodId
            // equals that key. A null mediaPeriodId is dropped.
            if (eventTime.mediaPeriodId == eventTime.currentMediaPeriodId) {
                applyAudioFormat(format)
                readingAudioFormat.remove(eventTime.mediaPeriodId)
            } else if (eventTime.mediaPeriodId != null) {
                readingAudioFormat[eventTime.mediaPeriodId!!] = format
            }
            // Encrypted events fire for every incoming format that carries DRM data, whether it
            // was applied or parked. dispatchEncryptedEvent skips repeats.
            format.drmInitData?.let(::dispatchEncryptedEvent)
        }

        /**
         * Order matters: adapters are created or refreshed first, stale ones removed next, initial
         * choices need the lists filled, and the rendering block is lifted after that. Formats
         * parked for the period that has just become current are applied last, against the
         * now-selected groups.
         */
        override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
            handleTracks(tracks)
            removeStaleTracks(tracks)
            selectInitialTracks()
            flushRenderingRequest()

            readingVideoFormat.remove(eventTime.currentMediaPeriodId)?.let(::applyVideoFormat)
            readingAudioFormat.remove(eventTime.currentMediaPeriodId)?.let(::applyAudioFormat)
        }

        override fun onVideoInputFormatChanged(
            eventTime: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?
        ) {
            if (eventTime.mediaPeriodId == eventTime.currentMediaPeriodId) {
                applyVideoFormat(format)
                readingVideoFormat.remove(eventTime.mediaPeriodId)
            } else if (eventTime.mediaPeriodId != null) {
                readingVideoFormat[eventTime.mediaPeriodId!!] = format
            }
            format.drmInitData?.let(::dispatchEncryptedEvent)
        }
    }


    /**
     * Looks up a cache task for the source's URL and, if one exists, takes its bandwidth as the
     * bitrate cap and its language lists as preferences. A bandwidth in 0 through Long.MAX_VALUE -
     * 1 becomes the cap, while a negative value or Long.MAX_VALUE clears it.
     */
    private fun applyCachedTrackPreferences() {
        val sdesc = source ?: return
        val tsource = sdesc.sources?.firstOrNull() ?: return
        val source = tsource.src ?: return
        val cache = ValsaFenGlobal.getSharedInstance(context).cache
        val tasks = cache.tasks
        val task = tasks.findBySource(source) ?: return
        val parameters = task.parameters

        val tracks = parameters.preferredTrackSelection
        mutateTrackSelection {
            val bandwidth: Long = parameters.bandwidth!!
            maxBitrate = if (bandwidth in 0..(Long.MAX_VALUE - 1)) {
                bandwidth
            } else {
                null
            }

            this.preferredAudioLanguages = tracks.audioTrackSelection
            this.preferredTextLanguages = tracks.textTrackSelection
        }
    }

    /**
     * Applies only to legacy-storage cache tasks, once per source. It enables the first video
     * track, then the first audio track whose language matches the task's preference list in
     * order, falling back to the first audio track. It then shows the first visible-kind text
     * track chosen by the same language rule.
     */
    private fun selectInitialTracks() {
        val sdesc = source ?: return
        val tsource = sdesc.sources?.firstOrNull() ?: return
        val source = tsource.src ?: return
        if (initialTracksSelected) {
            return
        }
        initialTracksSelected = true
        val cache = ValsaFenGlobal.getSharedInstance(context).cache
        val tasks = cache.tasks
        val task = tasks.findBySource(source) ?: return
        val parameters = task.parameters

        if (parameters.storageType != CacheStorageType.LEGACY) {
            return
        }

        getVideoTracks().firstOrNull()?.isEnabled = true

        val tracks = parameters.preferredTrackSelection
        val track = tracks.audioTrackSelection.firstNotNullOfOrNull { language ->
            getAudioTracks().firstOrNull {
                it.language == language
            }
        } ?: getAudioTracks().firstOrNull()

        track?.isEnabled = true

        val visibleTextTracks = getTextTracks().filter {
            isVisibleTextTrackKind(it.kind)
        }
        val textTrack = tracks.textTrackSelection.firstNotNullOfOrNull { language ->
            visibleTextTracks.firstOrNull {
                it.language == language
            }
        } ?: visibleTextTracks.firstOrNull()

        textTrack?.mode = TextTrackMode.SHOWING
    }

    /**
     * The finally block keeps the counter balanced and still applies the update when the block
     * throws. Nested calls only change the depth: inside reset's batch each property setter raises
     * it to 2 and back to 1, and the single update runs when the outer call returns to 0.
     */
    internal inline fun mutateTrackSelection(block: () -> Unit) {
        try {
            pendingTrackSelectionMutations += 1
            block()
        } finally {
            pendingTrackSelectionMutations -= 1
            updateTrackSelection()
        }
    }

    /**
     * Rebuilds the selection parameters from the player's current ones. All overrides are cleared,
     * and the types are disabled when rendering is off or their flag is false. Overrides, metadata
     * overrides, the bitrate cap, the language preferences and the ABR strategy are then
     * re-applied. Skipped while a mutateTrackSelection batch is open.
     */
    internal fun updateTrackSelection() {
        if (pendingTrackSelectionMutations > 0) {
            return
        }

        val builder = THEOTrackSelector.SelectionParameters.Builder(exoplayer.trackSelectionParameters)
        builder.setTunnelingEnabled(
            config.isTunnelingEnabled
        )
        builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO)
        builder.clearOverridesOfType(C.TRACK_TYPE_VIDEO)
        builder.clearOverridesOfType(C.TRACK_TYPE_TEXT)
        builder.clearOverridesOfType(C.TRACK_TYPE_METADATA)
        builder.clearOverridesOfType(C.TRACK_TYPE_IMAGE)
        builder.setTrackTypeDisabled(
            C.TRACK_TYPE_AUDIO,
            !renderingEnabled || !audioEnabled
        )
        builder.setTrackTypeDisabled(
            C.TRACK_TYPE_VIDEO,
            !renderingEnabled || !videoEnabled
        )
        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !renderingEnabled)
        builder.setTrackTypeDisabled(
            C.TRACK_TYPE_METADATA,
            !renderingEnabled
        )
        builder.setTrackTypeDisabled(C.TRACK_TYPE_IMAGE, !renderingEnabled)
        // With text disabled every selection flag except forced is ignored, so only forced text is
        // picked by flags. Otherwise no flag is ignored.
        builder.setIgnoredTextSelectionFlags(
            if (!textEnabled) C.SELECTION_FLAG_FORCED.inv() else 0
        )
        // Without a cap, no limit is set, so an earlier source's cap does not stay.
        val maxBitrateInt = maxBitrate?.toInt() ?: Int.MAX_VALUE
        builder.setMaxAudioBitrate(maxBitrateInt)
        builder.setMaxVideoBitrate(maxBitrateInt)

        // Overrides are only added while rendering is enabled, because every type is disabled
        // otherwise.
        if (renderingEnabled) {
            if (this.audioSelectionOverride != null) {
                builder.setOverrideForType(this.audioSelectionOverride!!)
            }
            if (this.videoSelectionOverride != null) {
                builder.setOverrideForType(this.videoSelectionOverride!!)
            }
            if (this.textSelectionOverride != null) {
                builder.setOverrideForType(this.textSelectionOverride!!)
            }

            for (metadataOverride in metadataSelectionOverrides) {
                builder.addOverride(metadataOverride)
            }

            if (this.thumbnailSelectionOverride != null) {
                builder.setOverrideForType(thumbnailSelectionOverride!!)
            }
        }

        builder.setPreferredAudioLanguages(*preferredAudioLanguages)
        builder.setPreferredTextLanguages(*preferredTextLanguages)
        builder.setAbrStrategy(abr.abrStrategy)

        exoplayer.trackSelectionParameters = builder.build()
    }

    /**
     * Merges in overrides by track group: an override for a group already present replaces the old
     * one, an identical one changes nothing, and other groups keep theirs. A non-metadata override
     * throws from require, and the batch still applies whatever was merged before it.
     */
    fun updateMetadataTrackSelections(metadataOverrides: List<TrackSelectionOverride>) {
        mutateTrackSelection {
            for (trackOverride in metadataOverrides) {
                require(trackOverride.mediaTrackGroup.type == C.TRACK_TYPE_METADATA)
                val existing =
                    metadataSelectionOverrides.find { it.mediaTrackGroup == trackOverride.mediaTrackGroup }
                if (existing != trackOverride) {
                    if (existing != null) {
                        this.metadataSelectionOverrides.remove(existing)
                    }
                    this.metadataSelectionOverrides.add(trackOverride)
                }
            }
        }
    }

    /**
     * The period's position in its window plus the window offset, as a duration. For example, a
     * position of 0 ms with an offset of 100000 ms gives 100 s.
     */
    private fun getPeriodEndMs(period: Timeline.Period): Duration {
        return (period.positionInWindowMs + this.windowAbsolutePositionMs).milliseconds
    }

    /**
     * Fills scratchPeriod from the current timeline at the given index and returns its offset.
     * Returns null for C.INDEX_UNSET, and callers treat null as zero.
     */
    private fun getPeriodDurationAt(windowIndex: Int): Duration? {
        if (windowIndex == C.INDEX_UNSET) {
            return null
        }

        exoplayer.currentTimeline.getPeriod(
            windowIndex,
            scratchPeriod
        )
        return getPeriodEndMs(scratchPeriod)
    }

    private fun getPeriodDurationOf(periodUid: Any): Duration? {
        return getPeriodDurationAt(
            exoplayer.currentTimeline.getIndexOfPeriod(periodUid)
        )
    }


    /////////////
    // Events
    /////////////

    /**
     * Dispatches a [ContentProtectionErrorEvent] for the provided [code] and [th].
     *
     * @param code The [ErrorCode] value that will be added to the event
     * @param th The Throwable that will be converted to an error reason
     */
    fun dispatchProtectionError(code: ErrorCode, th: Exception) {
        // The throwable's message is used when present, otherwise its string form, so the event
        // always carries a reason.
        val exception = ContentProtectionException(code, th.message ?: th.toString(), th)
        dispatchEvent(
            ContentProtectionErrorEventImpl(
                PlayerEventTypes.CONTENTPROTECTIONERROR,
                Date(),
                exception
            )
        )
    }

    /**
     * The success event carries an empty reason string.
     */
    fun dispatchProtectionSuccess() {
        dispatchEvent(
            ContentProtectionSuccessEvent(
                PlayerEventTypes.CONTENTPROTECTIONSUCCESS,
                Date(),
                ""
            )
        )
    }

    /**
     * Skips init data equal to the last dispatched one, data with no scheme entries and data
     * without a scheme type; in those cases the last value is not updated. Otherwise one encrypted
     * event is sent for each scheme entry that has data, with that data as single-line Base64.
     */
    private fun dispatchEncryptedEvent(drmInitData: DrmInitData) {
        if (drmInitData == lastDrmInitData) {
            return
        }
        val schemeDataCount: Int = drmInitData.schemeDataCount
        if (schemeDataCount == 0) {
            // Nothing to do
            return
        }
        val scheme: String = drmInitData.schemeType ?: // No scheme is specified.
        return
        lastDrmInitData = drmInitData

        for (i in 0..<schemeDataCount) {
            val schemeData: DrmInitData.SchemeData = drmInitData.get(i)
            if (schemeData.data != null) {
                val pssh = Base64.encodeToString(schemeData.data, Base64.NO_WRAP)
                dispatchEvent(
                    EncryptedEvent(
                        PlayerEventTypes.ENCRYPTED,
                        Date(),
                        getCurrentTime(),
                        scheme,
                        pssh,
                    )
                )
            }
        }
    }

    /**
     * Falling behind the live window is recovered without reporting an error: the played span is
     * closed, and the player jumps to the default position and is prepared again. Other failures
     * become the stored player error and an error event, with the message taken from the renderer
     * text, then the error's own message, then a fixed fallback.
     */
    private fun handlePlayerError(error: PlaybackException) {
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            playedRanges = computePlayed()
            exoplayer.seekToDefaultPosition()
            exoplayer.prepare() // restart
            return
        }
        val exoplaybackException = error as? ExoPlaybackException
        val msg = exoplaybackException?.let { getPlaybackErrorMessage(it) }
            ?: error.message
            ?: "Unknown error"
        val exception = ValsaFenException(
            ErrorCodeMapper.mapErrorCode(error.errorCode),
            msg,
            error
        )
        playerError = exception
        dispatchEvent(
            ErrorEventImpl(Date(), exception)
        )
    }

    /////////////
    // Track Parsing
    /////////////

    private fun handleAudioTrackGroup(group: Tracks.Group) {
        val trackGroup = group.mediaTrackGroup
        val adapter = audioTrackMap.getOrPut(trackGroup) { AudioTrackAdapter(this, group) }

        if (!getAudioTracks().containsTrack(adapter.track)) {
            getAudioTracks().addTrack(adapter.track)
            adapter.isAvailable = true
        }
        adapter.trackGroup = group
    }

    /**
     * Same reuse rule as audio. Text adapters are also registered with the cue updater when they
     * return to the list.
     */
    private fun handleTextTrackGroup(group: Tracks.Group) {
        val trackGroup = group.mediaTrackGroup
        val adapter = textTrackMap.getOrPut(trackGroup) { MediaTextTrackAdapter(this, group) }

        if (!getTextTracks().containsTrack(adapter.track)) {
            getTextTracks().addTrack(adapter.track)
            textTrackCueUpdater.addTrack(adapter.track)
        }
        adapter.trackGroup = group
    }

    private fun handleVideoTrackGroup(group: Tracks.Group) {
        val trackGroup = group.mediaTrackGroup
        val adapter = videoTrackMap.getOrPut(trackGroup) { VideoQualityAdapter(this, group) }

        if (!getVideoTracks().containsTrack(adapter.track)) {
            getVideoTracks().addTrack(adapter.track)
            adapter.isAvailable = true
        }
        adapter.trackGroup = group
    }

    /**
     * Applies the format to whichever audio group is currently selected. Without a selected group
     * or a matching adapter, the format is dropped.
     */
    private fun applyAudioFormat(format: Format) {
        val group = exoplayer.currentTracks.groups.firstOrNull { it.type == C.TRACK_TYPE_AUDIO && it.isSelected } ?: return
        audioTrackMap[group.mediaTrackGroup]?.updateActiveQuality(format)
    }

    private fun applyVideoFormat(format: Format) {
        val group = exoplayer.currentTracks.groups.firstOrNull { it.type == C.TRACK_TYPE_VIDEO && it.isSelected } ?: return
        videoTrackMap[group.mediaTrackGroup]?.updateActiveQuality(format)
    }

    /**
     * The kind is read from the first format's MIME type, and unknown types are skipped. The first
     * group of a kind creates its adapter and adds its track to the text track list and cue
     * updater, and later groups of that kind only refresh the same adapter.
     */
    private fun handleMetadataTrackGroup(group: Tracks.Group) {
        val mimeType = group.getTrackFormat(0).sampleMimeType ?: return
        val type = when (mimeType) {
            "application/id3" -> TextTrackType.ID3
            "application/x-emsg" -> TextTrackType.EMSG
            "application/timecode" -> TextTrackType.TIMECODE
            else -> return
        }

        val adapter = metadataTrackMap.getOrPut(type) {
            val newAdapter = when (type) {
                TextTrackType.ID3 -> Id3MetadataTrack(this, group)
                TextTrackType.EMSG -> EmsgMetadataTrack(this, group)
                TextTrackType.TIMECODE -> TimeCodeTrackAdapter(this, group)
                else -> return
            }
            getTextTracks().addTrack(newAdapter.track)
            textTrackCueUpdater.addTrack(newAdapter.track)
            newAdapter
        }

        adapter.updateTrackGroup(group)
    }

    /**
     * A single thumbnail adapter serves every image group, and each call also gives it the current
     * window.
     */
    private fun handleThumbnailTrackGroup(group: Tracks.Group) {
        val adapter = thumbnailTrack ?: ExoThumbnailTrackAdapter(this, group).also { thumbnailTrack = it }

        if (!getTextTracks().containsTrack(adapter.track)) {
            getTextTracks().addTrack(adapter.track)
            textTrackCueUpdater.addTrack(adapter.track)
        }
        adapter.handleTimeLineUpdate(window)
    }

    /**
     * Unknown group types are ignored. A non-empty update marks tracks as known, which can raise
     * the ready state.
     */
    private fun handleTracks(tracks: Tracks) {
        for (group in tracks.groups) {
            when (group.type) {
                C.TRACK_TYPE_AUDIO -> handleAudioTrackGroup(group)
                C.TRACK_TYPE_VIDEO -> handleVideoTrackGroup(group)
                C.TRACK_TYPE_TEXT -> handleTextTrackGroup(group)
                C.TRACK_TYPE_IMAGE -> handleThumbnailTrackGroup(group)
                C.TRACK_TYPE_METADATA -> handleMetadataTrackGroup(group)
            }
        }

        if (!tracks.isEmpty) {
            hasTracks = true
            updateReadyState()
        }
    }

    /**
     * Tracks whose group is absent from the update are removed from the public lists but stay in
     * the maps for reuse. Audio and video adapters are marked unavailable. The batch means any
     * selection changes made during removal are applied in one update.
     */
    private fun removeStaleTracks(currentTracks: Tracks) {
        mutateTrackSelection {
            // audio / video
            for ((trackGroup, audioTrackAdapter) in audioTrackMap) {
                if (getAudioTracks().containsTrack(audioTrackAdapter.track) && currentTracks.groups
                        .none { it.mediaTrackGroup == trackGroup }
                ) {
                    getAudioTracks().removeTrack(audioTrackAdapter.track)
                    audioTrackAdapter.isAvailable = false
                }
            }

            for ((trackGroup, videoQualityAdapter) in videoTrackMap) {
                if (getVideoTracks().containsTrack(videoQualityAdapter.track) && currentTracks.groups
                        .none { it.mediaTrackGroup == trackGroup }
                ) {
                    getVideoTracks().removeTrack(videoQualityAdapter.track)
                    videoQualityAdapter.isAvailable = false
                }
            }

            for ((trackGroup, textTrackAdapter) in textTrackMap) {
                if (getTextTracks().containsTrack(textTrackAdapter.track) &&
                    currentTracks.groups
                        .none { it.mediaTrackGroup == trackGroup }
                ) {
                    getTextTracks().removeTrack(textTrackAdapter.track)
                    textTrackCueUpdater.removeTrack(textTrackAdapter.track)
                }
            }
        }
    }

    /**
     * Requires a window that is not a placeholder. An unset start counts as 0. For a DASH manifest
     * with at least one period, the first period's startMs is added. For example, an unset start
     * with startMs = 2000
     * gives an offset of 2000 ms.
     */
    private fun updateWindowOffset(window: Timeline.Window) {
        check(!window.isPlaceholder)
        var windowStartMs = window.positionInFirstPeriodMs
        if (windowStartMs == C.TIME_UNSET) {
            windowStartMs = 0
        }
        val manifest = window.manifest
        if (manifest is DashManifest) {
            // Add the start of the first DASH period
            if (manifest.periodCount > 0) {
                val firstDashPeriod = manifest.getPeriod(0)
                windowStartMs += firstDashPeriod.startMs
            }
        }
        this.windowAbsolutePositionMs = windowStartMs
    }

    /**
     * Empty timelines, an unset window index and placeholder windows are ignored. These leave the
     * previous offset, seekable range and duration in place. The window is read into the shared
     * this.window, which windowStartMs and the thumbnail track also read.
     */
    private fun handleTimelineChanged(timeline: Timeline) {
        if (timeline.windowCount == 0) {
            return
        }

        val windowIndex = exoplayer.currentMediaItemIndex
        if (windowIndex == C.INDEX_UNSET) {
            return
        }

        val window = this.window
        timeline.getWindow(windowIndex, window)

        if (window.isPlaceholder) {
            return
        }

        updateWindowOffset(window)
        if (typedSource?.isHlsDateRange == true) {
            dateRangeExtractor.extract(window, windowAbsolutePositionMs)
        }

        // The seekable range is the window offset plus the seekable end, in seconds. For example,
        // an offset of 100000 ms and an end of 60000 ms give [100, 160]. When window.durationUs is unset
        // the end is 0, which gives an empty-width range at the offset.
        val seekableStartSec = windowAbsolutePositionMs.milliseconds.toDouble(DurationUnit.SECONDS)
        val seekableEnd: Long =
            if (window.durationUs == C.TIME_UNSET) {
                0L
            } else {
                if (window.isLive) window.defaultPositionMs else window.durationMs
            }
        val seekableEndSec = (windowAbsolutePositionMs + seekableEnd).milliseconds.toDouble(DurationUnit.SECONDS)
        seekableRanges = TimeRangesImpl(
            listOf(
                TimeRangeImpl(
                    seekableStartSec,
                    seekableEndSec,
                    false,
                    true
                )
            )
        )
        thumbnailTrack?.handleTimeLineUpdate(window)
        // Cues are pruned only when the seekable start moves forward, for example from 100 to 104
        // s, which removes cues before 104 s from every text, metadata, date range and thumbnail
        // track.
        if (seekableStartSec > lastSeekableStart) {
            textTrackMap.forEach { (_, track) ->
                track.track.removeCuesBefore(seekableStartSec)
            }
            metadataTrackMap.forEach { (_, track) ->
                track.track.removeCuesBefore(seekableStartSec)
            }
            dateRangeExtractor.track?.removeCuesBefore(seekableStartSec)
            thumbnailTrack?.removeCuesBefore(seekableStartSec)
        }
        lastSeekableStart = seekableStartSec

        // window.durationUs is read as microseconds, so 90_000_000 becomes 90 s. When the window is live or durationUs is
        // unset, the duration is Infinity, and that takes the live path in updatePreload and
        // setCurrentTime.
        val endSec = if (!window.isLive && window.durationUs != C.TIME_UNSET) {
            window.durationUs.microseconds.toDouble(DurationUnit.SECONDS)
        } else {
            Double.POSITIVE_INFINITY
        }

        // A changed duration is announced and can move the ready state. Under AUTO preload, the
        // first finite duration also enables rendering through updatePreload.
        if (!endSec.isNaN() && endSec != duration) {
            duration = endSec

            dispatchEvent(DurationChangeEventImpl(PlayerEventTypes.DURATIONCHANGE, Date(), endSec))
            updateReadyState()
            updatePreload()
        }
        // Drop pending formats of periods that are no longer in the timeline
        readingAudioFormat.entries.removeAll { timeline.getIndexOfPeriod(it.key.periodUid) == C.INDEX_UNSET }
        readingVideoFormat.entries.removeAll { timeline.getIndexOfPeriod(it.key.periodUid) == C.INDEX_UNSET }
    }

    /**
     * Only a CEA-608 text track in showing mode receives these cues, and its previous cues are
     * replaced. The cue time is made relative to the current period's offset before it is handed
     * to the adapter.
     */
    private fun handleCues(group: CueGroup) {
        val textTrack = textTrackMap.values.firstOrNull { adapter ->
            adapter.track.mode == TextTrackMode.SHOWING && adapter.track.type == TextTrackType.CEA608
        } ?: return

        textTrack.track.removeAllCues()
        val periodOffset = getPeriodDurationAt(exoplayer.currentPeriodIndex) ?: Duration.ZERO
        val adjustedTime = group.presentationTimeUs.microseconds - periodOffset
        textTrack.onCues(
            CuesWithTiming(
                group.cues,
                group.presentationTimeUs,
                C.TIME_UNSET
            ), adjustedTime
        )

        if (!group.cues.isEmpty()) {
            textTrackCueUpdater.timeMarchesOn()
        }
    }

    /**
     * Entries without a presentation time are skipped. When a PeriodMetadata entry names a period,
     * times are made relative to that period's offset, otherwise to zero. Each entry is routed by
     * type to the matching text track or metadata adapter, and entries with no target are dropped.
     * Timecode entries get the raw presentation time instead.
     */
    private fun handleMetadata(metadata: Metadata) {
        if (metadata.presentationTimeUs == C.TIME_UNSET) {
            return
        }

        val periodUid = metadata.getEntries()
            .filterIsInstance<PeriodMetadata>()
            .firstOrNull()
            ?.periodUid

        val periodOffset = if (periodUid != null) {
            getPeriodDurationAt(exoplayer.currentTimeline.getIndexOfPeriod(periodUid)) ?: Duration.ZERO
        } else {
            Duration.ZERO
        }

        val adjustedTime = metadata.presentationTimeUs.microseconds - periodOffset
        for (entry in metadata.getEntries()) {
            when (entry) {
                is CueMetadataEntry -> {
                    val textTrack = textTrackMap.values.firstOrNull { textTrack ->
                        textTrack.format == entry.format
                    }
                    textTrack?.onCues(entry.cue, adjustedTime)
                }
                is Id3Frame -> {
                    (metadataTrackMap[TextTrackType.ID3] as Id3MetadataTrack?)?.onMetadata(entry, adjustedTime)
                }
                is EventMessage -> {
                    (metadataTrackMap[TextTrackType.EMSG] as EmsgMetadataTrack?)?.onMetadata(entry, adjustedTime)
                }
                is TimeCodeMetadataEntry -> {
                    (metadataTrackMap[TextTrackType.TIMECODE] as TimeCodeTrackAdapter?)?.onMetadata(entry, metadata.presentationTimeUs.microseconds)
                }
            }
        }
    }
}
