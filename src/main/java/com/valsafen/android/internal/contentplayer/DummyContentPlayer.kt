/*
 * Stands in for a real content player without decoding or rendering anything. Setters store their
 * value in a private field and dispatch the matching player event. Queries report empty time
 * ranges, a zero video size, a NaN duration and HAVE_NOTHING. `reset` clears the playback state
 * and invokes its callback synchronously, and both `destroy` and `setSource` do their work inside
 * that callback, so state is cleared before listeners are removed or a new source is stored. The
 * nested factory creates a new instance on each call and reports that it can play no source.
 */
package com.valsafen.android.internal.contentplayer

import android.content.Context
import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.internal.abr.DefaultAbr
import com.valsafen.android.internal.event.EventDispatcherImpl
import com.valsafen.android.internal.events.ErrorEventImpl
import com.valsafen.android.internal.events.PauseEventImpl
import com.valsafen.android.internal.events.PlayEventImpl
import com.valsafen.android.internal.events.PlaybackRateChangeEvent
import com.valsafen.android.internal.events.SeekingEventImpl
import com.valsafen.android.internal.events.SourceChangeEventImpl
import com.valsafen.android.internal.events.VolumeChangeEvent
import com.valsafen.android.internal.hesp3.EmptyHespApi
import com.valsafen.android.internal.latencycontrol.DefaultLatencyManager
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.tracks.AudioTrackList
import com.valsafen.android.internal.tracks.VideoTrackList
import com.valsafen.android.internal.metrics.DefaultMetrics
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.render.PlayerRenderer
import com.valsafen.android.internal.texttrack2.TextTrackListImpl
import com.valsafen.android.internal.timerange.TimeRangesImpl
import com.valsafen.android.internal.util.ResultCallback
import java.util.Date

open class DummyContentPlayer : EventDispatcherImpl<PlayerEvent<*>>(), ContentPlayer {

    /**
     * `createPlayer` ignores all of its arguments, so the player it returns has no context,
     * renderer, config, lifecycle or network attached.
     */
    internal object DummyContentPlayerFactory : ContentPlayerFactory {

        override fun getContentPlayerType(): ContentPlayerType = ContentPlayerType.DUMMY

        override fun canPlaySource(source: SourceDescription): Boolean {
            return false
        }

        override fun createPlayer(
            context: Context,
            viewsHolder: PlayerRenderer,
            config: ValsaFenConfig,
            lifecycleManager: LifeCycleDispatcher,
            network: DefaultNetwork
        ): ContentPlayer {
            return DummyContentPlayer()
        }

    }

    /**
     * `reset` puts these fields back to these initial values.
     */
    private var _currentProgramDateTime: Date? = null
    private var _currentTime = 0.0
    private var _error: ValsaFenException? = null
    private var _muted = false
    private var _seeking = false
    private var _source: SourceDescription? = null

    /**
     * Runs as the `reset` callback, so listeners are removed only after the state has been
     * cleared; `aVoid` is ignored.
     */
    private fun finishDestroy(callback: ResultCallback<Void?>?, aVoid: Void?) {
        removeAllEventListeners()
        callback?.onResult(null)
    }

    /**
     * Must run after `reset`, because `reset` sets `_source` to null; storing the source first
     * would have it wiped. The dispatched event carries the new description, which may be null.
     */
    private fun finishSetSource(
        sourceDescription: SourceDescription?,
        callback: ResultCallback<Void?>?,
        aVoid: Void?
    ) {
        _source = sourceDescription
        dispatchEvent(SourceChangeEventImpl(Date(), sourceDescription))
        callback?.onResult(null)
    }

    override fun addIntegration(integration: Integration) {
        // do nothing
    }

    /**
     * Neither `reset` nor `finishDestroy` dispatches events, so listeners are removed without
     * being told of the cleared state.
     */
    override fun destroy(callback: ResultCallback<Void?>?) {
        reset { finishDestroy(callback, it) }
    }

    /**
     * Changed only through `setInvalid`, which `invalidatePlayer` calls with true; `reset` leaves
     * it as it is.
     */
    private var _invalid = false
    private val _abr: Abr = DefaultAbr()
    override fun getAbr(): Abr {
        return _abr
    }

    private val _audioTracks = AudioTrackList()
    override fun getAudioTracks(): AudioTrackList {
        return _audioTracks
    }

    override fun getBuffered(): TimeRanges {
        return TimeRangesImpl.empty()
    }

    override fun getCurrentProgramDateTime(): Date? {
        return _currentProgramDateTime
    }

    /**
     * The seeking event carries the unchanged current time, because storing a date does not move
     * `_currentTime`.
     */
    override fun setCurrentProgramDateTime(currentProgramDateTime: Date?) {
        _currentProgramDateTime = currentProgramDateTime
        _seeking = true
        dispatchEvent(SeekingEventImpl(Date(), currentTime))
    }

    override fun getCurrentTime(): Double {
        return _currentTime
    }

    /**
     * Changes the flag without dispatching an event; apart from this method, only `reset` clears
     * seeking.
     */
    fun setSeeking(seeking: Boolean) {
        _seeking = seeking
    }

    /**
     * Reads the same field as `getCurrentTime`.
     */
    fun peekCurrentTime(): Double {
        return _currentTime
    }

    /**
     * Seeking stays true until `setSeeking(false)` or `reset`. For example, `setCurrentTime(12.5)`
     * makes `currentTime` 12.5 and `isSeeking` true, and dispatches one seeking event at 12.5.
     */
    override fun setCurrentTime(currentTime: Double) {
        _currentTime = currentTime
        _seeking = true
        dispatchEvent(SeekingEventImpl(Date(), currentTime))
    }

    override fun getDuration(): Double {
        return _duration
    }

    /**
     * Message of the exception last passed to `invalidatePlayer`. It is null after `reset` or when
     * that exception has no message.
     */
    override fun getError(): String? {
        val exception = _error
        return exception?.message
    }

    private val _hesp: HespApi = EmptyHespApi()
    override fun getHespApi(): HespApi {
        return _hesp
    }

    override fun getIntegration(integrationType: IntegrationType): Integration? {
        return null
    }

    private val _latencyManager: LatencyManager = DefaultLatencyManager()
    override fun getLatencyManager(): LatencyManager {
        return _latencyManager
    }

    private val _metrics: Metrics = DefaultMetrics()
    override fun getMetrics(): Metrics {
        return _metrics
    }

    private var _playbackRate = 1.0
    override fun getPlaybackRate(): Double {
        return _playbackRate
    }

    /**
     * No range check is made; the event carries the newly stored rate.
     */
    override fun setPlaybackRate(playbackRate: Double) {
        _playbackRate = playbackRate
        dispatchEvent(PlaybackRateChangeEvent(Date(), currentTime, _playbackRate))
    }

    override fun getPlayed(): TimeRanges {
        return TimeRangesImpl.empty()
    }

    private var _preload = PreloadType.NONE
    override fun getPreload(): PreloadType {
        return _preload
    }

    override fun setPreload(preload: PreloadType) {
        _preload = preload
    }

    override fun getReadyState(): ReadyState {
        return ReadyState.HAVE_NOTHING
    }

    override fun getSeekable(): TimeRanges {
        return TimeRangesImpl.empty()
    }

    fun getSeeking(): Boolean {
        return _seeking
    }

    override fun getSource(): SourceDescription? {
        return _source
    }

    override fun getSurface(): Surface? {
        return _surface
    }

    private val _textTracks = TextTrackListImpl()
    override fun getTextTracks(): TextTrackListImpl {
        return _textTracks
    }

    override fun getVideoHeight(): Int {
        return 0
    }

    private val _videoTracks = VideoTrackList()
    override fun getVideoTracks(): VideoTrackList {
        return _videoTracks
    }

    override fun getVideoWidth(): Int {
        return 0
    }

    /**
     * The flag and the error are set before the event is dispatched, so listeners that read
     * `isInvalid` or `getError` see the new state.
     */
    override fun invalidatePlayer(exception: ValsaFenException) {
        setInvalid(true)
        _error = exception
        dispatchEvent(ErrorEventImpl(Date(), exception))
    }

    override fun isEnded(): Boolean {
        return false
    }

    override fun isInvalid(): Boolean {
        return _invalid
    }

    open fun setInvalid(invalid: Boolean) {
        _invalid = invalid
    }

    override fun isMuted(): Boolean {
        return _muted
    }

    /**
     * The volume event carries the unchanged `_volume`, because muting does not alter the volume
     * value.
     */
    override fun setMuted(muted: Boolean) {
        _muted = muted
        dispatchEvent(VolumeChangeEvent(Date(), currentTime, volume))
    }

    private var _paused = true
    override fun isPaused(): Boolean {
        return _paused
    }

    override fun isSeeking(): Boolean {
        return _seeking
    }

    /**
     * The early return means only a real transition dispatches an event, so pausing an already
     * paused player dispatches nothing.
     */
    override fun pause() {
        if (_paused) {
            return
        }
        _paused = true
        dispatchEvent(PauseEventImpl(Date(), currentTime))
    }

    /**
     * Calling `play()` twice dispatches one play event. After `reset`, the player is paused again
     * and the next `play()` dispatches once more.
     */
    override fun play() {
        if (!_paused) {
            return
        }
        _paused = false
        dispatchEvent(PlayEventImpl(Date(), currentTime))
    }

    override fun preloadSource(source: SourceDescription, config: ValsaFenConfig) {
        // do nothing
    }

    override fun removeIntegration(integration: Integration) {
        // do nothing
    }

    /**
     * Leaves the playback rate, volume, muted flag, preload, invalid flag and surface untouched,
     * and dispatches no event. The callback runs before this method returns.
     */
    override fun reset(callback: ResultCallback<Void?>?) {
        _currentTime = 0.0
        _currentProgramDateTime = null
        _duration = Double.NaN
        _error = null
        _paused = true
        _seeking = false
        _source = null
        callback?.onResult(null)
    }

    override fun setAspectRatio(aspectRatio: AspectRatio) {
        // ignored
    }

    override fun setRenderingTarget(renderingTarget: RenderingTarget) {
        // ignored
    }

    override fun getRenderingTarget(): RenderingTarget {
        return RenderingTarget.SURFACE_VIEW
    }

    /**
     * Only `setCustomSurface` assigns this field; `setSurface` discards its argument, so
     * `getSurface` returns the last custom surface.
     */
    private var _surface: Surface? = null
    override fun setSurface(ignored: Surface?) {
        // ignored
    }

    override fun setCustomSurface(surface: Surface?, width: Int, height: Int) {
        _surface = surface
    }

    /**
     * The `config` argument is not used.
     */
    override fun setSource(
        description: SourceDescription?,
        config: ValsaFenConfig,
        callback: ResultCallback<Void?>?
    ) {
        reset { finishSetSource(description, callback, it) }
    }

    override fun switchToPreloaded() {
        // do nothing
    }

    private var _volume = 1.0
    override fun getVolume(): Double {
        return _volume
    }

    /**
     * No range check is made; the event carries the newly stored volume.
     */
    override fun setVolume(volume: Double) {
        _volume = volume
        dispatchEvent(VolumeChangeEvent(Date(), currentTime, _volume))
    }

    /**
     * Starts as NaN and `reset` sets it to NaN again; no other code in this class assigns it, so
     * `getDuration` always returns NaN.
     */
    private var _duration = Double.NaN
    /**
     * Unlike `setCurrentTime`, this leaves the seeking flag alone and dispatches no event.
     */
    fun storeCurrentTime(seconds: Double) {
        _currentTime = seconds
    }
}
