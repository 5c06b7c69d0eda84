/*
 * Adapts a core player bridge to the ContentPlayer API. Commands and property reads are forwarded
 * to the bridge. Sources and config go to it as JSON. The bridge reports back through the
 * EventsListener callbacks, and each one becomes an event object stamped with the wall-clock time
 * and sent through the base class's dispatchEvent. Only three pieces of state live here: the last
 * source, the last error message and the renderer, which owns view size, shutter and surface
 * clearing. Construction must run on the main thread, and destroy and reset wait for the bridge
 * before the base class cleans up. The nested PlayerFactory decides which sources this player
 * accepts.
 */
package com.valsafen.android.internal.contentplayer

import android.content.Context
import android.view.Surface
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ContentProtectionException
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.PlaybackPipeline
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.core.jsenv.http.HttpClientBridge
import com.valsafen.android.core.player.Callback
import com.valsafen.android.core.player.CoreContentPlayer
import com.valsafen.android.core.player.configuration.PlayerConfiguration
import com.valsafen.android.core.player.track.MediaPlayerContainer
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.abr.AbrControllerAdapter
import com.valsafen.android.internal.core.ValsaFenGlobalImpl
import com.valsafen.android.internal.events.CanPlayEvent
import com.valsafen.android.internal.events.CanPlayThroughEvent
import com.valsafen.android.internal.events.ContentProtectionErrorEventImpl
import com.valsafen.android.internal.events.ContentProtectionSuccessEvent
import com.valsafen.android.internal.events.DurationChangeEventImpl
import com.valsafen.android.internal.events.EncryptedEvent
import com.valsafen.android.internal.events.EndedEventImpl
import com.valsafen.android.internal.events.ErrorEventImpl
import com.valsafen.android.internal.events.LoadStartEvent
import com.valsafen.android.internal.events.LoadedDataEvent
import com.valsafen.android.internal.events.LoadedMetadataEvent
import com.valsafen.android.internal.events.NoSupportedRepresentationEvent
import com.valsafen.android.internal.events.PauseEventImpl
import com.valsafen.android.internal.events.PlayEventImpl
import com.valsafen.android.internal.events.PlayingEventImpl
import com.valsafen.android.internal.events.PlaybackRateChangeEvent
import com.valsafen.android.internal.events.ProgressEventImpl
import com.valsafen.android.internal.events.ReadyStateChangeEvent
import com.valsafen.android.internal.events.SeekedEvent
import com.valsafen.android.internal.events.SeekingEventImpl
import com.valsafen.android.internal.events.SegmentNotFoundEvent
import com.valsafen.android.internal.events.SourceChangeEventImpl
import com.valsafen.android.internal.events.TimeUpdateEventImpl
import com.valsafen.android.internal.events.VideoSizeChangeEvent
import com.valsafen.android.internal.events.VolumeChangeEvent
import com.valsafen.android.internal.events.WaitingEventImpl
import com.valsafen.android.internal.flow.ThreadUtil
import com.valsafen.android.internal.flow.SourceTypeDetector
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.tracks.AudioTrackList
import com.valsafen.android.internal.tracks.VideoTrackList
import com.valsafen.android.internal.metrics.MetricsBridgeAdapter
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.quality.AudioTrackListListener
import com.valsafen.android.internal.quality.VideoTrackListListener
import com.valsafen.android.internal.render.PlayerRenderer
import com.valsafen.android.internal.texttrack.TextTrackListSync
import com.valsafen.android.internal.texttrack2.TextTrackListImpl
import com.valsafen.android.internal.timerange.TimeRangesImpl
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.mediacodec.bridge.MediaControllerFactory
import java.util.Date
import java.util.Locale

/**
 * Of the constructor arguments, only viewsHolder is kept as a field. The context is used only to
 * start the shared runtime, the network is wrapped for the bridge's HTTP use, and the lifecycle
 * dispatcher feeds the media controller factory.
 */
internal class BridgedContentPlayer(
    context: Context,
    config: ValsaFenConfig,
    network: DefaultNetwork,
    viewsHolder: PlayerRenderer,
    lifecycleManager: LifeCycleDispatcher
) : AbstractContentPlayer(),
    MediaPlayerContainer,
    CoreContentPlayer.EventsListener {
    /**
     * Holds the message from the most recent onError callback. It is cleared at the start of reset
     * and returned as is by getError.
     */
    private var error: String? = null
    private val viewsHolder: PlayerRenderer
    /**
     * Set in setSource before the bridge receives the source, so getSource and the source-change
     * event report it even while loading or after a failed load. It may be null.
     */
    private var currentSource: SourceDescription? = null
    /**
     * Built from the lifecycle dispatcher and handed to the bridge in initJs.
     */
    private val mediaControllerFactory: MediaControllerFactory
    private val httpClientBridge: HttpClientBridge
    /**
     * The three public track lists are created empty here and are kept in step with the bridge's
     * own lists by the adapters below.
     */
    private val audioTracks: AudioTrackList
    private val videoTracks: VideoTrackList
    private val textTracks: TextTrackListImpl
    /**
     * Nearly every getter, setter and command in this class delegates to this object.
     */
    private val coreContentPlayerBridge: CoreContentPlayer
    /**
     * Each adapter pairs a bridge-side track list with the matching public list created in init.
     */
    private val textTrackListAdapter: TextTrackListSync
    private val videoTrackListAdapter: VideoTrackListListener
    private val audioTrackListAdapter: AudioTrackListListener
    private val hespApi: HespApi
    private val metrics: Metrics
    private val abr: Abr
    private val latencyManager: LatencyManager

    override fun getError(): String? = error

    override fun getAudioTracks(): AudioTrackList = audioTracks

    override fun getVideoTracks(): VideoTrackList = videoTracks

    override fun getTextTracks(): TextTrackListImpl = textTracks

    override fun getHespApi(): HespApi = hespApi

    override fun getMetrics(): Metrics = metrics

    override fun getAbr(): Abr = abr

    override fun getLatencyManager(): LatencyManager = latencyManager

    fun doNothingB() {}
    fun doNothingC() {}

    init {
        // Fails unless called on the main thread, so the whole constructor, including bridge
        // setup, runs there.
        ThreadUtil.assertMainThread()
        this.viewsHolder = viewsHolder
        // Initialise the shared runtime
        ValsaFenGlobalImpl.getSharedInstance(context.applicationContext).initRuntime()
        // Built only after the shared runtime has been initialised above, because initJs below
        // depends on these objects.
        this.mediaControllerFactory = MediaControllerFactory(lifecycleManager)
        this.httpClientBridge = HttpClientBridge(network)
        this.audioTracks = AudioTrackList(false)
        this.videoTracks = VideoTrackList(false)
        this.textTracks = TextTrackListImpl(false)
        // The bridge is configured before the listener is attached. It receives the network
        // configuration, this player as its media player container, the HTTP bridge and the
        // controller factory.
        val bridge = CoreContentPlayerBridge()
        bridge.initJs(
            PlayerConfiguration(config.networkConfiguration),
            this,
            httpClientBridge,
            mediaControllerFactory
        )
        // From here on the bridge drives the on* methods of this class.
        bridge.setEventsListener(this)
        this.coreContentPlayerBridge = bridge
        // The !! operators make construction throw a NullPointerException if the bridge returns
        // null for the text track list, HESP API, metrics, ABR controller or latency manager. The
        // video and audio list bridges are passed on without that check.
        val textTrackListBridge = coreContentPlayerBridge.textTrackListBridge!!
        this.textTrackListAdapter = TextTrackListSync(textTrackListBridge, textTracks)
        val videoTrackListBridge = coreContentPlayerBridge.videoTrackListBridge
        this.videoTrackListAdapter = VideoTrackListListener(videoTrackListBridge, videoTracks)
        val audioTrackListBridge = coreContentPlayerBridge.audioTrackListBridge
        this.audioTrackListAdapter = AudioTrackListListener(audioTrackListBridge, audioTracks)
        this.hespApi = coreContentPlayerBridge.hespApi!!
        // Metrics and ABR are wrapped in adapters, while the latency manager bridge is exposed
        // directly.
        this.metrics = MetricsBridgeAdapter(coreContentPlayerBridge.metricsBridge!!)
        this.abr = AbrControllerAdapter((coreContentPlayerBridge.abrControllerBridge!!))
        this.latencyManager = coreContentPlayerBridge.latencyManagerBridge!!
    }

    /**
     * Completes the caller's callback with null whichever outcome the core reports, so a caller
     * waiting on setSource is released in both cases.
     */
    class SetSourceCallback(private val callback: ResultCallback<Void>?) : Callback<String> {
        override fun onSuccess(totalTypeName: String?) {
            callback?.onResult(null)
        }

        override fun onError(errorCode: ErrorCode, errorMessage: String) {
            callback?.onResult(null)
        }
    }

    /**
     * Base-class teardown runs only after the bridge answers. It runs on both success and error,
     * so the caller's callback follows the core's own destroy.
     */
    override fun destroy(callback: ResultCallback<Void?>?) {
        coreContentPlayerBridge.destroy(object : Callback<String> {
            override fun onSuccess(totalTypeName: String?) {
                super@BridgedContentPlayer.destroy(callback)
            }

            override fun onError(errorCode: ErrorCode, errorMessage: String) {
                super@BridgedContentPlayer.destroy(callback)
            }
        })
    }

    /**
     * A new TimeRanges is converted from the core's ranges on each call, and the same applies to
     * played and seekable.
     */
    override fun getBuffered(): TimeRanges {
        return TimeRangesImpl.fromCoreTimeRanges(coreContentPlayerBridge.bufferedBridge)
    }

    /**
     * The core's epoch value is read as milliseconds. toLong truncates any fraction, so
     * 1700000000000.9 becomes Date(1700000000000). A null epoch yields null.
     */
    override fun getCurrentProgramDateTime(): Date? {
        val epochTime = coreContentPlayerBridge.currentProgramDateTimeEpoch
        var date: Date? = null
        if (epochTime != null) {
            date = Date(epochTime.toLong())
        }
        return date
    }

    /**
     * A null date is ignored and leaves the current value in place. Otherwise the date's
     * millisecond epoch is sent, matching what the getter reads.
     */
    override fun setCurrentProgramDateTime(date: Date?) {
        if (date != null) {
            coreContentPlayerBridge.setCurrentProgramDateTimeEpoch(date.time)
        }
    }

    override fun getCurrentTime(): Double {
        return coreContentPlayerBridge.currentTime
    }

    override fun setCurrentTime(time: Double) {
        return coreContentPlayerBridge.setCurrentTime(time)
    }

    override fun getDuration(): Double {
        return coreContentPlayerBridge.duration
    }

    /**
     * Height and width here are the renderer's view size. getVideoHeight and getVideoWidth instead
     * report the decoded video size from the bridge.
     */
    override fun getHeight(): Int {
        return viewsHolder.height
    }

    override fun getPlayed(): TimeRanges {
        return TimeRangesImpl.fromCoreTimeRanges(coreContentPlayerBridge.playedBridge)
    }

    override fun getPreload(): PreloadType {
        // The bridge's string is upper-cased to match an enum constant name, for example "auto"
        // becomes AUTO. valueOf throws IllegalArgumentException when nothing matches.
        return PreloadType.valueOf(coreContentPlayerBridge.preloadString.uppercase(Locale.getDefault()))
    }

    override fun setPreload(preloadType: PreloadType) {
        // Sends the enum's type string, the form the getter upper-cases on the way back.
        coreContentPlayerBridge.setPreloadString(preloadType.type)
    }

    override fun getReadyState(): ReadyState {
        // ReadyState.from maps the core's numeric ready state to the enum.
        return ReadyState.from(coreContentPlayerBridge.readyStateNum)
    }

    override fun getSeekable(): TimeRanges {
        return TimeRangesImpl.fromCoreTimeRanges(coreContentPlayerBridge.seekableBridge)
    }

    override fun getSource(): SourceDescription? {
        return currentSource
    }

    /**
     * The surface is read from the renderer, although setSurface writes to the bridge.
     */
    override fun getSurface(): Surface? {
        return viewsHolder.surface
    }

    override fun getVideoHeight(): Int {
        return coreContentPlayerBridge.videoHeight
    }

    override fun getVideoWidth(): Int {
        return coreContentPlayerBridge.videoWidth
    }

    override fun getPlaybackRate(): Double {
        return coreContentPlayerBridge.playbackRate
    }

    override fun setPlaybackRate(playbackRate: Double) {
        return coreContentPlayerBridge.setPlaybackRate(playbackRate)
    }

    override fun getVolume(): Double {
        return coreContentPlayerBridge.volume
    }

    override fun setVolume(volume: Double) {
        coreContentPlayerBridge.setVolume(volume)
    }

    override fun getWidth(): Int {
        return viewsHolder.width
    }

    override fun isEnded(): Boolean {
        return coreContentPlayerBridge.isEnded
    }

    override fun isMuted(): Boolean {
        return coreContentPlayerBridge.isMuted
    }

    override fun setMuted(muted: Boolean) {
        coreContentPlayerBridge.setMuted(muted)
    }

    override fun isPaused(): Boolean {
        return coreContentPlayerBridge.isPaused
    }

    override fun isSeeking(): Boolean {
        return coreContentPlayerBridge.isSeeking
    }

    override fun onCanPlay() {
        // Event handlers stamp each event with Date() and read currentTime back from the bridge at
        // dispatch time instead of taking it from the callback.
        super.dispatchEvent(CanPlayEvent(PlayerEventTypes.CANPLAY, Date(), currentTime))
    }

    override fun onCanPlayThrough() {
        super.dispatchEvent(CanPlayThroughEvent(PlayerEventTypes.CANPLAYTHROUGH, Date(), currentTime))
    }

    override fun onContentProtectionError(
        code: Int,
        message: String,
        url: String,
        statusCode: Int,
        contentProtectionStatusName: String,
        responseData: String,
        systemCode: Int
    ) {
        // Turns the flat callback fields into one exception, with ErrorCode.fromId mapping the
        // numeric code, so listeners receive a single object.
        val protectionException = ContentProtectionException(
            ErrorCode.fromId(code),
            message,
            url,
            statusCode,
            contentProtectionStatusName,
            responseData,
            systemCode
        )
        super.dispatchEvent(
            ContentProtectionErrorEventImpl(
                PlayerEventTypes.CONTENTPROTECTIONERROR,
                Date(),
                protectionException
            )
        )
    }

    override fun onContentProtectionSuccess() {
        // The third argument is passed as an empty string.
        super.dispatchEvent(ContentProtectionSuccessEvent(PlayerEventTypes.CONTENTPROTECTIONSUCCESS, Date(), ""))
    }

    override fun onDurationChange(newDuration: Double) {
        super.dispatchEvent(DurationChangeEventImpl(PlayerEventTypes.DURATIONCHANGE, Date(), newDuration))
    }

    override fun onEnded() {
        super.dispatchEvent(EndedEventImpl(Date(), currentTime))
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        // The message is stored before dispatch, so a listener that calls getError during dispatch
        // already sees this message.
        val e = ErrorEventImpl(Date(), ValsaFenException(ErrorCode.fromId(errorCode), errorMessage))
        error = errorMessage
        super.dispatchEvent(e)
    }

    override fun onLoadStart() {
        super.dispatchEvent(LoadStartEvent(PlayerEventTypes.LOADSTART, Date()))
    }

    override fun onLoadedData() {
        super.dispatchEvent(LoadedDataEvent(PlayerEventTypes.LOADEDDATA, Date(), currentTime))
    }

    override fun onLoadedMetadata() {
        super.dispatchEvent(LoadedMetadataEvent(PlayerEventTypes.LOADEDMETADATA, Date(), currentTime))
    }

    override fun onMediaEncrypted(initDataType: String, initData: String) {
        super.dispatchEvent(EncryptedEvent(PlayerEventTypes.ENCRYPTED, Date(), currentTime, initDataType, initData))
    }

    override fun onNoSupportedRepresentationFound() {
        super.dispatchEvent(NoSupportedRepresentationEvent(PlayerEventTypes.NOSUPPORTEDREPRESENTATIONFOUND, Date()))
    }

    override fun onPause() {
        super.dispatchEvent(PauseEventImpl(Date(), currentTime))
    }

    override fun onPlay() {
        super.dispatchEvent(PlayEventImpl(Date(), currentTime))
    }

    override fun onPlaying() {
        val playingEvent = PlayingEventImpl(Date(), currentTime)
        // The renderer's shutter is removed before listeners hear about playback.
        viewsHolder.removeShutter()
        super.dispatchEvent(playingEvent)
    }

    override fun onProgress() {
        super.dispatchEvent(ProgressEventImpl(PlayerEventTypes.PROGRESS, Date(), currentTime))
    }

    override fun onRateChange(newRate: Double) {
        super.dispatchEvent(PlaybackRateChangeEvent(Date(), currentTime, playbackRate))
    }

    override fun onReadyStateChange(currentTime: Double, readyStateNum: Int) {
        // The parameter named currentTime shadows the property, so getCurrentTime() is called
        // explicitly to read the bridge's value.
        super.dispatchEvent(ReadyStateChangeEvent(Date(), getCurrentTime(), ReadyState.from(readyStateNum)))
    }

    override fun onResize(videoWidth: Int, videoHeight: Int) {
        // The renderer is resized before the event is dispatched, so listeners see a view that
        // already matches the new video size.
        viewsHolder.setSize(videoWidth, videoHeight)
        super.dispatchEvent(VideoSizeChangeEvent(Date(), currentTime, videoWidth, videoHeight))
    }

    override fun onSeeked(seekTime: Double) {
        super.dispatchEvent(SeekedEvent(Date(), currentTime))
    }

    override fun onSeeking(seekTime: Double) {
        super.dispatchEvent(SeekingEventImpl(Date(), currentTime))
    }

    override fun onSegmentNotFound(segmentEndTime: Double, segmentURL: String, reason: Int) {
        super.dispatchEvent(
            SegmentNotFoundEvent(
                PlayerEventTypes.SEGMENTNOTFOUND,
                Date(),
                segmentEndTime,
                segmentURL,
                reason
            )
        )
    }

    override fun onSourceChange() {
        // The event carries the remembered source together with the LEGACY pipeline value.
        super.dispatchEvent(SourceChangeEventImpl(Date(), currentSource, PlaybackPipeline.LEGACY))
    }

    override fun onTimeUpdate(currentTime: Double) {
        // getCurrentTime() is called explicitly because the parameter shadows the property. The
        // program date time is read from the bridge as well.
        super.dispatchEvent(TimeUpdateEventImpl(Date(), getCurrentTime(), currentProgramDateTime))
    }

    fun doNothingD() {}

    override fun onVolumeChange(newVolume: Double, muted: Boolean) {
        super.dispatchEvent(VolumeChangeEvent(Date(), currentTime, volume))
    }

    override fun onWaiting() {
        super.dispatchEvent(WaitingEventImpl(Date(), currentTime))
    }

    override fun pause() {
        coreContentPlayerBridge.pause()
    }

    override fun play() {
        coreContentPlayerBridge.play()
    }

    override fun reset(callback: ResultCallback<Void?>?) {
        // The error is cleared synchronously, before the bridge finishes resetting.
        error = null
        coreContentPlayerBridge.reset(object : Callback<String> {
            override fun onSuccess(totalTypeName: String?) {
                // Both outcomes clear the rendered surface and then run base-class reset, so the
                // caller's callback fires once the core is done.
                viewsHolder.clearSurface()
                super@BridgedContentPlayer.reset(callback)
            }

            override fun onError(errorCode: ErrorCode, errorMessage: String) {
                viewsHolder.clearSurface()
                super@BridgedContentPlayer.reset(callback)
            }
        })
    }

    override fun setAspectRatio(aspectRatio: AspectRatio) {
        // Aspect ratio is not applied by this player
    }

    override fun setSource(source: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void>?) {
        // The source is remembered before serialising. Source and config cross to the core as JSON
        // strings produced by ValsaFenSerializer.
        this.currentSource = source
        coreContentPlayerBridge.setSource(
            ValsaFenSerializer.toJson(source),
            ValsaFenSerializer.toJson(config),
            SetSourceCallback(callback)
        )
    }

    override fun setSurface(surface: Surface?) {
        // The surface goes to the bridge, which renders into it. Reads go through the renderer
        // instead.
        coreContentPlayerBridge.setSurface(surface)
    }

    /**
     * This factory reports the FMP4 content player type and builds a BridgedContentPlayer for each
     * source it accepts.
     */
    object PlayerFactory : ContentPlayerFactory {
        override fun getContentPlayerType(): ContentPlayerType {
            return ContentPlayerType.FMP4
        }

        override fun canPlaySource(source: SourceDescription): Boolean {
            // Only the first entry in the source list is checked, and an empty list is rejected.
            val typedSource = source.sources.firstOrNull() ?: return false
            if (typedSource.playbackPipeline == PlaybackPipeline.MEDIA3) {
                return false
            }
            // The entry's declared type is used when present. Otherwise the type is guessed from
            // the URL, so an entry with no type whose URL is guessed as progressive is rejected.
            // Progressive and MILLICAST types are refused, and everything else is accepted.
            val sourceType = typedSource.type ?: SourceTypeDetector.guessSourceTypeFromUrl(typedSource.src)
            return !(SourceTypeDetector.isProgressiveSourceType(sourceType)) && sourceType != SourceType.MILLICAST
        }

        override fun createPlayer(
            context: Context,
            viewsHolder: PlayerRenderer,
            config: ValsaFenConfig,
            lifecycleManager: LifeCycleDispatcher,
            network: DefaultNetwork
        ): ContentPlayer {
            // The constructor takes network before viewsHolder, which is a different order from
            // this method's parameters.
            return BridgedContentPlayer(context, config, network, viewsHolder, lifecycleManager)
        }
    }
}
