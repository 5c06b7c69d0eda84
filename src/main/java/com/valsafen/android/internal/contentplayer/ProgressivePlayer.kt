/*
 * Plays progressive media through an Android MediaPlayer and reports the player's state as typed
 * player events. setSource asks persistent storage for a stored copy and calls loadSource through
 * SourceUrlCallback. loadSource gives MediaPlayer either a custom data source for remote MP3s or
 * the URI itself, and preparation starts. onPrepared applies stored settings, loads tracks and
 * issues a seek. onSeekComplete then starts or pauses according to the wanted state, and a 200 ms
 * timer polls the position to emit playing and time updates. The callbacks share state through
 * isPrepared, seeking, isPlaying, currentTimeMs and sendPlayingEvent. reset releases and recreates
 * the MediaPlayer, while destroy releases it for good.
 */
package com.valsafen.android.internal.contentplayer

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.util.Log
import android.view.Surface
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.metrics.BufferedSegments
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.source.PlaybackPipeline
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.events.DurationChangeEventImpl
import com.valsafen.android.internal.events.EndedEventImpl
import com.valsafen.android.internal.events.ErrorEventImpl
import com.valsafen.android.internal.events.PauseEventImpl
import com.valsafen.android.internal.events.PlayEventImpl
import com.valsafen.android.internal.events.PlayingEventImpl
import com.valsafen.android.internal.events.ProgressEventImpl
import com.valsafen.android.internal.events.SeekedEvent
import com.valsafen.android.internal.events.SeekingEventImpl
import com.valsafen.android.internal.events.SourceChangeEventImpl
import com.valsafen.android.internal.events.TimeUpdateEventImpl
import com.valsafen.android.internal.events.VideoSizeChangeEvent
import com.valsafen.android.internal.events.VolumeChangeEvent
import com.valsafen.android.internal.events.WaitingEventImpl
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.flow.SourceTypeDetector
import com.valsafen.android.internal.flow.TimeUnits
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.player.progressive.ProgressiveMediaDataSource
import com.valsafen.android.internal.player.progressive.mediatrack.MediaPlayerProxy
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener
import com.valsafen.android.internal.metrics.ReadonlyBufferedSegments
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.abr.DefaultAbr
import com.valsafen.android.internal.hesp3.EmptyHespApi
import com.valsafen.android.internal.latencycontrol.DefaultLatencyManager
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.render.PlayerRenderer
import com.valsafen.android.internal.sideload.SideloadedTextTrackAdapter
import com.valsafen.android.internal.sideload.TextTrackInfoAdapter
import com.valsafen.android.internal.timerange.TimeRangeImpl
import com.valsafen.android.internal.timerange.TimeRangesImpl
import com.valsafen.android.internal.trackadapter.AudioTrackAdapter
import com.valsafen.android.internal.trackadapter.VideoTrackAdapter
import java.io.IOException
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Receives every MediaPlayer callback itself, because createMediaPlayer registers this object for
 * each listener. It also hears activity pause and resume through the lifecycle dispatcher.
 */
internal class ProgressivePlayer(
    context: Context,
    private val network: DefaultNetwork,
    private val lifecycleManager: LifeCycleDispatcher,
    private val viewsHolder: PlayerRenderer
) : AbstractContentPlayer(), MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnVideoSizeChangedListener, LifeCycleListener, MediaPlayerProxy {
    private val context: Context
    private val abrImpl: Abr
    private val hesp: HespApi
    private val latencyManagerImpl: LatencyManager
    /**
     * Set by setSource before loading begins and returned by getSource. releasePlayer does not
     * clear it.
     */
    private var currentSource: SourceDescription? = null
    /**
     * Kept even after destroy, so getSurface still reports the last surface that was set.
     */
    private var currentSurface: Surface? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Non-null only between startTimer and stopTimer.
     */
    private var timer: Timer? = null
    private val textTrackAdapters = ArrayList<SideloadedTextTrackAdapter>()
    /**
     * The wanted playback state set by play and pause, not MediaPlayer's own state. onPrepared,
     * onSeekComplete and setPlaybackRate read it to decide whether to start or pause.
     */
    private var isPlaying = false
    private var ended = false
    /**
     * True when the last timer tick saw the position move. A change from false to true is what can
     * emit a Playing event.
     */
    private var isProgressing = false
    private var muted = false
    /**
     * Guards each MediaPlayer call that needs a prepared player. onPrepared sets it;
     * releasePlayer, createMediaPlayer and onError clear it.
     */
    private var isPrepared = false
    /**
     * The last percentage, 0 to 100, from onBufferingUpdate. getBuffered scales the duration by
     * it.
     */
    private var bufferPercentage = 0
    /**
     * The last known position in milliseconds, or the seek target. While unprepared or seeking,
     * getCurrentPositionMs returns this value instead of asking MediaPlayer.
     */
    private var currentTimeMs = 0
    /**
     * True from the moment a real MediaPlayer seek is issued until onSeekComplete.
     */
    private var seeking = false
    private var errorMessage: String? = null
    private var isDestroyed = false
    /**
     * Set by onTPVActivityPause and used up by the next setSurface with a new surface.
     */
    private var needsToHandleMoveToBackground = false
    /**
     * Non-null only for the remote MP3 path in loadSource. onPrepared skips the HAVE_METADATA step
     * when it is set, because this data source reports readiness through its own listener.
     */
    private var dataSource: ProgressiveMediaDataSource? = null
    /**
     * Only stored and returned; nothing in this class acts on it.
     */
    private var preloadType: PreloadType = PreloadType.NONE
    private var currentVolume: Float = 1f
    /**
     * Stored even while unprepared; applySettings hands it to MediaPlayer on preparation.
     */
    private var currentPlaybackRate: Double = 1.0
    private var videoScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
    /**
     * A one-shot flag: the timer emits a Playing event only while it is true, then clears it.
     * play, onSeekComplete, buffering end and createMediaPlayer set it; pause and buffering start
     * clear it.
     */
    private var sendPlayingEvent: Boolean = true

    /**
     * Creates the MediaPlayer at once, so the checkNotNull in loadSource finds one before any
     * source is set.
     */
    init {
        if (LoggerImpl.isTagEnabled(TAG)) {
            Log.v(TAG, "Creating Progressive player.")
            LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "Creating Progressive player.")
        }
        this.context = context.applicationContext
        abrImpl = DefaultAbr()
        hesp = EmptyHespApi()
        latencyManagerImpl = DefaultLatencyManager()
        createMediaPlayer()
        lifecycleManager.addListener(this)
    }

    /**
     * Uses only the first TypedSource. If the player is destroyed, it returns without calling the
     * callback. Otherwise the callback always gets null, even after onError has run, so a result
     * means the call finished, not that the media loaded.
     */
    fun loadSource(sourceDescription: SourceDescription, usePersistentSource: Boolean, callback: ResultCallback<Void?>?) {
        if (isDestroyed) {
            return
        }
        val typedSource = sourceDescription.sources[0]
        val src = typedSource.src
        val type = typedSource.type
        val headers = typedSource.headers
        // Throws IllegalStateException when no MediaPlayer exists.
        val requireNotNull = checkNotNull(mediaPlayer)
        requireNotNull.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build())
        // A text track that fails to parse is logged and skipped, so one bad sideloaded track does
        // not stop the source from loading.
        for (td in sourceDescription.textTracks) {
            try {
                val adapter = SideloadedTextTrackAdapter(this, this.network, td, getTextTracks())
                textTrackAdapters.add(adapter)
            } catch (e: RuntimeException) {
                if (LoggerImpl.isTagEnabled(TAG)) {
                    val message = "Failed to parse text track: " + e.message
                    Log.w(TAG, message)
                    LoggerImpl.dispatchLog(Log.WARN, TAG, message)
                }
            }
        }
        try {
            val uri = Uri.parse(src)
            val isHttpSource = "http" == uri.scheme || "https" == uri.scheme
            // Only an MP3 fetched over http or https, and not already a stored local copy, goes
            // through the custom data source. For example, a path returned by persistent storage
            // arrives with usePersistentSource true and takes the plain setDataSource branch.
            if (type == SourceType.MP3 && !usePersistentSource && isHttpSource) {
                val progressiveDataSource = ProgressiveMediaDataSource(context, network, uri, headers, object : ProgressiveMediaDataSource.OnReadyListener {
                    // Preparation starts only once the data source has data ahead of the read
                    // position. The plain branch below starts preparing at once.
                    override fun onHasFutureData() {
                        requireNotNull.prepareAsync()
                    }

                    // Buffering signals go through onInfo, so this path gets the same Waiting
                    // event, readiness change and timer handling as MediaPlayer's own buffering.
                    override fun onBufferingStart() {
                        onInfo(requireNotNull, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
                    }

                    override fun onBufferingEnd() {
                        onInfo(requireNotNull, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
                    }

                    override fun onHasEnoughData() {
                        setReadyState(ReadyState.HAVE_ENOUGH_DATA)
                    }

                    // Every data source failure becomes SERVER_DIED with IO, which onError reports
                    // as NETWORK_ERROR.
                    override fun onError(exception: Exception) {
                        this@ProgressivePlayer.onError(requireNotNull, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO)
                    }
                })
                dataSource = progressiveDataSource
                try {
                    requireNotNull.setDataSource(progressiveDataSource)
                    // The fetch starts from byte 0 only after the data source is attached to
                    // MediaPlayer.
                    progressiveDataSource.fetchFrom(0)
                } catch (e: IOException) {
                    // The error is handled here, so the SourceChangeEventImpl below is still sent
                    // after a network failure on this path.
                    onError(requireNotNull, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO)
                }
            } else {
                requireNotNull.setDataSource(context, uri, headers)
                requireNotNull.prepareAsync()
            }
            // Sent before preparation finishes, so listeners see the new source before its
            // duration or tracks are known.
            dispatchEvent(SourceChangeEventImpl(Date(), sourceDescription, PlaybackPipeline.LEGACY))
        } catch (ex: Exception) {
            // Any other setup failure reaches onError with zero codes and becomes
            // MEDIA_LOAD_ERROR. It also skips the SourceChangeEventImpl above.
            this.onError(requireNotNull, 0, 0);
        }
        if (callback != null) {
            callback.onResult(null)
        }
    }

    /**
     * Declines a source with no entries or one forced onto the MEDIA3 pipeline; otherwise
     * SourceTypeDetector decides.
     */
    object ProgressivePlayerFactory : ContentPlayerFactory {
        override fun getContentPlayerType(): ContentPlayerType = ContentPlayerType.MEDIA_PLAYER

        override fun canPlaySource(source: SourceDescription): Boolean {
            val typedSource = source.sources.firstOrNull() ?: return false
            if (typedSource.playbackPipeline === PlaybackPipeline.MEDIA3) {
                // Source is force set to media3 pipeline.
                return false
            } else {
                return SourceTypeDetector.isProgressiveSource(typedSource)
            }
        }

        /**
         * The config argument is not used by this player.
         */
        override fun createPlayer(context: Context, viewsHolder: PlayerRenderer, config: ValsaFenConfig, lifecycleManager: LifeCycleDispatcher, network: DefaultNetwork): ContentPlayer {
            return ProgressivePlayer(context, network, lifecycleManager, viewsHolder)
        }
    }

    /**
     * stop is called only when prepared, since MediaPlayer rejects stop before preparation. The
     * timer is stopped before release, so no tick asks a released player for its position. Mute,
     * volume, playback rate and scaling mode survive this call, and applySettings applies them
     * again on the next preparation.
     */
    fun releasePlayer(recreate: Boolean, callback: ResultCallback<Void?>?) {
        if (isPrepared) {
            isPrepared = false
            mediaPlayer?.stop()
        }
        stopTimer()
        dataSource?.close()
        dataSource = null
        mediaPlayer?.let {
            it.reset()
            it.release()
            mediaPlayer = null
        }
        viewsHolder.clearSurface()
        errorMessage = null
        isPlaying = false
        seeking = false
        ended = false
        currentTimeMs = 0
        bufferPercentage = 0
        // Text track adapters are destroyed here only when recreating; destroy tears them down
        // itself.
        if (recreate) {
            for (textTrackAdapter in textTrackAdapters) {
                textTrackAdapter.destroy()
            }
            textTrackAdapters.clear()
            createMediaPlayer()
        }
        super.reset(callback)
    }

    /**
     * Issues a real SEEK_CLOSEST only when prepared with a known duration, and then sets seeking
     * until onSeekComplete. Before preparation it only records the target and stops the timer.
     * When prepared with an unknown duration, it issues no seek and leaves the timer running.
     */
    fun seekTo(milliseconds: Int) {
        if (LoggerImpl.isTagEnabled(TAG)) {
            val message = "seekTo: $milliseconds"
            Log.v(TAG, message)
            LoggerImpl.dispatchLog(Log.VERBOSE, TAG, message)
        }
        ended = false
        if (!this.isPrepared || !this.isDurationUnknown()) {
            this.stopTimer()
        }
        if (this.isPrepared && !this.isDurationUnknown()) {
            seeking = true
            val player = mediaPlayer!!
            player.seekTo(milliseconds.toLong(), MediaPlayer.SEEK_CLOSEST)
        }
        currentTimeMs = milliseconds
    }

    /**
     * Empties the cues of each track that is not disabled, so cues from the old position do not
     * linger after a seek.
     */
    fun clearCues() {
        for (cue in getTextTracks()) {
            val textTrack = cue as TextTrackImpl
            if (textTrack.mode != TextTrackMode.DISABLED) {
                textTrack.cues.clear()
            }
        }
    }

    /**
     * The index counts every track entry, including types not handled here, so each adapter's
     * index matches MediaPlayer's own track numbering for selectTrack and getSelectedTrack.
     */
    fun loadTracks() {
        mediaPlayer?.trackInfo?.takeIf { it.isNotEmpty() }?.let { trackInfo ->
            var mediaTrackIndex = 0
            for (info in trackInfo) {
                when (info.getTrackType()) {
                    MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO -> getVideoTracks().addTrack(VideoTrackAdapter(this, mediaTrackIndex, info).videoTrack)
                    MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO -> getAudioTracks().addTrack(AudioTrackAdapter(this, mediaTrackIndex, info).audioTrack)
                    MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA -> getTextTracks().addTrack(TextTrackInfoAdapter(mediaPlayer, mediaTrackIndex, info).textTrack)
                }
                mediaTrackIndex++
            }
        }
    }

    /**
     * Clearing isPrepared and arming sendPlayingEvent means the first movement on the new player
     * emits a Playing event.
     */
    fun createMediaPlayer() {
        isPrepared = false
        sendPlayingEvent = true
        mediaPlayer = MediaPlayer().also {
            it.setOnSeekCompleteListener(this)
            it.setOnBufferingUpdateListener(this)
            it.setOnVideoSizeChangedListener(this)
            it.setOnCompletionListener(this)
            it.setOnErrorListener(this)
            it.setOnPreparedListener(this)
            it.setOnInfoListener(this)
        }
    }

    /**
     * Adapters are destroyed on every call, but the MediaPlayer is released only once. Afterwards
     * loadSource returns early and setSurface only stores the surface.
     */
    override fun destroy(callback: ResultCallback<Void?>?) {
        if (LoggerImpl.isTagEnabled(TAG)) {
            Log.v(TAG, "destroy")
            LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "destroy")
        }
        for (textTrackAdapter in textTrackAdapters) {
            textTrackAdapter.destroy()
        }
        lifecycleManager.removeListener(this)
        if (!isDestroyed) {
            releasePlayer(false, null);
            isDestroyed = true
        }
        muted = false
        currentVolume = 1f;
        super.destroy(callback)
    }

    /**
     * MediaPlayer reports a duration of -1 when it is not available. With no MediaPlayer this
     * returns false.
     */
    fun isDurationUnknown(): Boolean {
        return mediaPlayer != null && mediaPlayer!!.duration == -1
    }

    /**
     * Calls stopTimer first, so only one timer runs at a time. Ticks run on the Timer thread.
     * Example: ticks read 0, then 180 ms; the second tick is the first with movement, so a Playing
     * event fires if not seeking and sendPlayingEvent is set. After that each tick with movement
     * sends TimeUpdate, and a paused, unmoving position sends nothing.
     */
    fun startTimer() {
        this.stopTimer()
        this.timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    val previousTimeMs = currentTimeMs
                    currentTimeMs = getCurrentPositionMs()
                    val wasProgressing = isProgressing
                    isProgressing = currentTimeMs != previousTimeMs
                    if (isProgressing) {
                        if (!wasProgressing && !seeking && sendPlayingEvent) {
                            sendPlayingEvent = false
                            dispatchEvent(PlayingEventImpl(Date(), currentTime))
                        }
                        dispatchEvent(TimeUpdateEventImpl(Date(), currentTime, null))
                    }
                }
            }, 0, 200)
        }
    }

    /**
     * Clearing isProgressing makes the next timer treat its first movement as a new start.
     */
    fun stopTimer() {
        timer?.cancel()
        timer = null
        isProgressing = false;
    }

    /**
     * While seeking, this returns the target rather than MediaPlayer's position. A reported
     * position of 0 is ignored, so a stored value such as 5000 is not replaced by 0 before
     * playback moves.
     */
    fun getCurrentPositionMs(): Int {
        if (isPrepared && !seeking) {
            try {
                val currentPosition = mediaPlayer!!.currentPosition
                if (currentPosition != 0) {
                    currentTimeMs = currentPosition
                }
            } catch (e: IllegalStateException) {
                // mediaPlayer might be reset and released, just ignore it.
            }
        }
        return currentTimeMs
    }

    /**
     * Called from onPrepared to push the settings stored while unprepared onto the new player.
     */
    fun applySettings() {
        val player = mediaPlayer ?: return
        // Volume and scaling below always run.
        try {
            // Sync playback rate with media player. A nonzero speed starts a prepared player, so it
            // is paused again when playback is not wanted.
            player.playbackParams = PlaybackParams().setSpeed(currentPlaybackRate.toFloat())
            if (!isPlaying) {
                player.pause()
            }
        } catch (ex: Exception) {
            // Playback rate may be not supported and throw exception, ignore it.
        }
        if (muted) {
            player.setVolume(0f, 0f)
        } else {
            player.setVolume(currentVolume, currentVolume)
        }
        player.setVideoScalingMode(videoScalingMode)
    }

    override fun getAbr(): Abr {
        return abrImpl
    }

    /**
     * Gives one range starting at 0. Example: duration 120 s at 25% gives [0, 30]. The list is
     * empty when unprepared, seeking or at 0%.
     */
    override fun getBuffered(): TimeRanges {
        val ranges = buildList {
            if (isPrepared && !seeking) {
                val bufferDuration = duration * (bufferPercentage.toDouble() / 100)
                if (bufferDuration > 0) {
                    add(TimeRangeImpl(0.0, bufferDuration))
                }
            }
        }
        return TimeRangesImpl(ranges)
    }

    override fun getCurrentProgramDateTime(): Date? {
        // Not used
        return null
    }

    override fun setCurrentProgramDateTime(newDate: Date?) {
        // Not used
    }

    /**
     * Milliseconds to seconds, for example 1500 becomes 1.5.
     */
    override fun getCurrentTime(): Double {
        return getCurrentPositionMs().toDouble() / 1.0E3
    }

    /**
     * The Seeking event carries the old time, because it is sent before currentTimeMs changes.
     * Seconds are truncated to milliseconds: 2.3456 becomes 2345.
     */
    override fun setCurrentTime(newValue: Double) {
        if (LoggerImpl.isTagEnabled(TAG)) {
            val message = "setCurrentTime: $newValue"
            Log.v(TAG, message)
            LoggerImpl.dispatchLog(Log.VERBOSE, TAG, message)
        }
        clearCues()
        ended = false
        dispatchEvent(SeekingEventImpl(Date(), currentTime))
        currentTimeMs = (1.0E3 * newValue).toInt()
        seekTo(currentTimeMs)
    }

    /**
     * Returns 0.0 until the player is prepared.
     */
    override fun getDuration(): Double {
        return if (isPrepared) {
            TimeUnits.msToSeconds(mediaPlayer!!.duration)
        } else {
            0.0
        }
    }

    override fun isEnded(): Boolean {
        return ended
    }

    override fun getError(): String? {
        return errorMessage
    }

    override fun getHespApi(): HespApi {
        return hesp
    }

    override fun getLatencyManager(): LatencyManager {
        return latencyManagerImpl
    }

    /**
     * A new object on each call; its frame counts read whatever MediaPlayer is current at the time
     * of the query.
     */
    override fun getMetrics(): Metrics {
        return PlayerMetrics()
    }

    override fun isMuted(): Boolean {
        return muted
    }

    /**
     * Follows the wanted state, so it stays false while playback stalls for buffering.
     */
    override fun isPaused(): Boolean {
        return !isPlaying
    }

    override fun getPlaybackRate(): Double {
        return currentPlaybackRate
    }

    /**
     * Setting a speed can start a prepared player, so start or pause follows at once to keep
     * MediaPlayer matching isPlaying. Unprepared rates are applied later by applySettings.
     */
    override fun setPlaybackRate(newRate: Double) {
        currentPlaybackRate = newRate
        if (!isPrepared) {
            return
        }
        try {
            mediaPlayer?.let {
                it.playbackParams = PlaybackParams().setSpeed(newRate.toFloat())
                if (isPlaying) {
                    it.start()
                } else {
                    it.pause()
                }
            }
        } catch (ex: Exception) {
            // Playback rate may be not supported and throw exception, ignore it.
        }
    }

    /**
     * Assumes everything from 0 up to the current time has been played.
     */
    override fun getPlayed(): TimeRanges {
        val ranges = buildList {
            if (isPrepared && !seeking) {
                add(TimeRangeImpl(0.0, currentTime, true, true))
            }
        }
        return TimeRangesImpl(ranges)
    }

    override fun getPreload(): PreloadType {
        return preloadType;
    }

    override fun setPreload(preloadType: PreloadType) {
        this.preloadType = preloadType;
    }

    /**
     * Before preparation the duration is 0, giving the range [0, 0].
     */
    override fun getSeekable(): TimeRanges {
        val ranges = buildList {
            val duration = duration
            add(TimeRangeImpl(0.0, duration, true, true))
        }
        return TimeRangesImpl(ranges)
    }

    override fun isSeeking(): Boolean {
        return seeking
    }

    /**
     * Returns -1 when there is no MediaPlayer or the query throws.
     */
    override fun getSelectedTrack(trackType: Int): Int {
        val player = mediaPlayer ?: return -1
        try {
            return player.getSelectedTrack(trackType)
        } catch (ex: Exception) {
            // Fail to query selected track, return default value.
            if (LoggerImpl.isTagEnabled(TAG)) {
                val message = "Failed to query selected track: " + ex.message
                Log.w(TAG, message)
                LoggerImpl.dispatchLog(Log.WARN, TAG, message)
            }
            return -1
        }
    }

    override fun getSource(): SourceDescription? {
        return currentSource
    }

    override fun getSurface(): Surface? {
        return currentSurface
    }

    /**
     * The surface is stored even after destroy. A null surface or the same surface causes no seek.
     * Example: the activity pauses while playing, and a new surface arrives while MediaPlayer is
     * still playing; the flag is cleared and no seek happens. In every other case of a new
     * surface, the flag is cleared and the current position is sought again.
     */
    override fun setSurface(surface: Surface?) {
        val oldSurface: Surface? = currentSurface
        currentSurface = surface
        if (isDestroyed) {
            return
        }
        mediaPlayer?.let {
            it.setSurface(surface)
        }
        if (surface != null && surface !== oldSurface) {
            // Seek to the current position on the new surface, unless playback continues after moving to the background.
            mediaPlayer?.let {
                if (it.isPlaying && needsToHandleMoveToBackground) {
                    needsToHandleMoveToBackground = false
                    return
                }
            }
            needsToHandleMoveToBackground = false
            seekTo(currentTimeMs)
        }
    }

    /**
     * Returns 0 until the player is prepared.
     */
    override fun getVideoHeight(): Int {
        return mediaPlayer?.takeIf { isPrepared }?.videoHeight ?: 0
    }

    override fun getVideoWidth(): Int {
        return mediaPlayer?.takeIf { isPrepared }?.videoWidth ?: 0
    }

    override fun getVolume(): Double {
        return currentVolume.toDouble()
    }

    /**
     * Only stored while unprepared or muted; applySettings or setMuted applies it later. The event
     * is sent even when the value is unchanged.
     */
    override fun setVolume(newVolume: Double) {
        currentVolume = newVolume.toFloat()
        if (isPrepared && !muted) {
            mediaPlayer!!.setVolume(currentVolume, currentVolume)
        }
        dispatchEvent(VolumeChangeEvent(Date(), currentTime, newVolume))
    }

    /**
     * Repeated equal percentages are dropped, so Progress events fire only when the value changes.
     */
    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        if (bufferPercentage == percent) {
            return
        }
        bufferPercentage = percent
        dispatchEvent(ProgressEventImpl(PlayerEventTypes.PROGRESS, Date(), currentTime))
    }

    /**
     * The final TimeUpdate goes out before Ended, so listeners see the end position first.
     */
    override fun onCompletion(mp: MediaPlayer) {
        stopTimer()
        isPlaying = false
        ended = true
        val time = currentTime
        dispatchEvent(TimeUpdateEventImpl(Date(), time, null))
        dispatchEvent(EndedEventImpl(Date(), time))
    }

    /**
     * The value of what picks a base code, and a recognised extra overrides it. Example:
     * (SERVER_DIED, IO) gives NETWORK_ERROR "Network Error", while (0, 0) from loadSource gives
     * MEDIA_LOAD_ERROR. When MediaPlayer itself calls this, returning false makes it call
     * onCompletion next, so an Ended event follows. Clearing isPrepared makes later calls skip
     * MediaPlayer.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        var code: ErrorCode
        var message: String
        when (what) {
            MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK -> {
                code = ErrorCode.MEDIA_NOT_SUPPORTED
                message = "Media Not Supported"
            }

            MediaPlayer.MEDIA_ERROR_SERVER_DIED,
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> {
                message = "Media Load Error"
                code = ErrorCode.MEDIA_LOAD_ERROR
            }

            else -> {
                message = "Media Load Error"
                code = ErrorCode.MEDIA_LOAD_ERROR
            }
        }
        when (extra) {
            MediaPlayer.MEDIA_ERROR_IO -> {
                message = "Network Error"
                code = ErrorCode.NETWORK_ERROR
            }

            MediaPlayer.MEDIA_ERROR_MALFORMED -> {
                message = "Media Decode Error"
                code = ErrorCode.MEDIA_DECODE_ERROR
            }

            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> {
                message = "Media Not Supported"
                code = ErrorCode.MEDIA_NOT_SUPPORTED
            }

            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> {
                message = "Network Timeout"
                code = ErrorCode.NETWORK_TIMEOUT
            }
        }
        errorMessage = message
        val errorEvent = ErrorEventImpl(Date(), ValsaFenException(code, message))
        dispatchEvent(errorEvent)
        isPrepared = false
        return false
    }

    /**
     * Buffering start lowers readiness, sends Waiting and stops the timer. Buffering end raises
     * readiness and restarts the timer, and re-arms Playing only if playback is wanted.
     */
    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        when (what) {
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                if (LoggerImpl.isTagEnabled(TAG)) {
                    Log.v(TAG, "MEDIA_INFO_BUFFERING_START")
                    LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "MEDIA_INFO_BUFFERING_START")
                }
                sendPlayingEvent = false
                setReadyState(ReadyState.HAVE_METADATA)
                dispatchEvent(WaitingEventImpl(Date(), currentTime))
                stopTimer()
            }

            MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                if (LoggerImpl.isTagEnabled(TAG)) {
                    Log.v(TAG, "MEDIA_INFO_BUFFERING_END")
                    LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "MEDIA_INFO_BUFFERING_END")
                }
                sendPlayingEvent = isPlaying
                setReadyState(ReadyState.HAVE_FUTURE_DATA)
                startTimer()
            }

            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                if (LoggerImpl.isTagEnabled(TAG)) {
                    Log.v(TAG, "MEDIA_INFO_VIDEO_RENDERING_START")
                    LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "MEDIA_INFO_VIDEO_RENDERING_START")
                }
                viewsHolder.removeShutter()
                setReadyState(ReadyState.HAVE_FUTURE_DATA)
            }

            MediaPlayer.MEDIA_INFO_METADATA_UPDATE -> {
                if (LoggerImpl.isTagEnabled(TAG)) {
                    Log.v(TAG, "MEDIA_INFO_METADATA_UPDATE")
                    LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "MEDIA_INFO_METADATA_UPDATE")
                }
            }

            else -> {
            }
        }
        return false
    }

    /**
     * The guard stops a repeated prepared callback from redoing setup. Because the position was
     * just reset to 0, the first preparation seeks to 0, and onSeekComplete then applies the
     * wanted play state. With an unknown duration no seek is issued, and starting rests on
     * applySettings, since a nonzero speed starts a prepared player.
     */
    override fun onPrepared(mp: MediaPlayer) {
        if (!isPrepared) {
            isPrepared = true
            currentTimeMs = 0
            applySettings()
            loadTracks()
            if (isPlaying) {
                startTimer()
            }
            if (dataSource == null) {
                setReadyState(ReadyState.HAVE_METADATA)
            }
            dispatchEvent(DurationChangeEventImpl(PlayerEventTypes.DURATIONCHANGE, Date(), duration))
        }
        seekTo(currentTimeMs)
    }

    /**
     * This is where the wanted state reaches MediaPlayer after a seek: start plus timer when
     * playing, otherwise pause if MediaPlayer is running.
     */
    override fun onSeekComplete(mp: MediaPlayer) {
        if (LoggerImpl.isTagEnabled(TAG)) {
            Log.v(TAG, "onSeekComplete")
            LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "onSeekComplete")
        }
        seeking = false
        dispatchEvent(SeekedEvent(Date(), currentTime))
        if (isPlaying) {
            sendPlayingEvent = true
            mp.start()
            startTimer()
        } else {
            sendPlayingEvent = false
            if (mp.isPlaying) {
                mp.pause()
            }
        }
    }

    /**
     * The renderer is resized before listeners hear of the new size.
     */
    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        viewsHolder.setSize(width, height)
        dispatchEvent(VideoSizeChangeEvent(Date(), currentTime, width, height))
    }

    /**
     * Only sets the flag for setSurface; resume just logs.
     */
    override fun onTPVActivityPause() {
        if (LoggerImpl.isTagEnabled(TAG)) {
            Log.v(TAG, "Activity Pause")
            LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "Activity Pause")
        }
        needsToHandleMoveToBackground = true
    }

    override fun onTPVActivityResume() {
        if (LoggerImpl.isTagEnabled(TAG)) {
            Log.v(TAG, "Activity Resume")
            LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "Activity Resume")
        }
    }

    /**
     * The Pause event is sent whatever the state. If seeking, MediaPlayer is left alone and
     * onSeekComplete pauses it, since isPlaying is now false.
     */
    override fun pause() {
        if (LoggerImpl.isTagEnabled(TAG)) {
            Log.v(TAG, "Pause")
            LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "Pause")
        }
        sendPlayingEvent = false
        isPlaying = false
        dispatchEvent(PauseEventImpl(Date(), currentTime))
        if (isPrepared && !seeking) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
        }
        stopTimer()
    }

    /**
     * Playing is re-armed only when not already playing, so repeated play calls do not emit it
     * again. If unprepared or seeking, the start happens later through onPrepared or
     * onSeekComplete.
     */
    override fun play() {
        if (LoggerImpl.isTagEnabled(TAG)) {
            Log.v(TAG, "Play")
            LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "Play")
        }
        sendPlayingEvent = !isPlaying
        isPlaying = true
        dispatchEvent(PlayEventImpl(Date(), currentTime))
        if (isPrepared && !seeking) {
            mediaPlayer!!.start()
            startTimer()
        }
    }

    /**
     * Releases and recreates the MediaPlayer, so the player can take a new source afterwards.
     */
    override fun reset(callback: ResultCallback<Void?>?) {
        if (LoggerImpl.isTagEnabled(TAG)) {
            Log.v(TAG, "reset")
            LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "reset")
        }
        releasePlayer(true, callback)
    }

    /**
     * Failures are logged and otherwise ignored.
     */
    override fun selectTrack(index: Int) {
        val player = mediaPlayer ?: return
        try {
            player.selectTrack(index)
        } catch (ex: Exception) {
            // Fail to select track, ignore it.
            if (LoggerImpl.isTagEnabled(TAG)) {
                val message = "Failed to select track: " + ex.message
                Log.w(TAG, message)
                LoggerImpl.dispatchLog(Log.WARN, TAG, message)
            }
        }
    }

    /**
     * FIT scales to fit; every other ratio crops. The mode is stored so applySettings can apply it
     * on the next preparation.
     */
    override fun setAspectRatio(aspectRatio: AspectRatio) {
        if (LoggerImpl.isTagEnabled(TAG)) {
            val message = "setAspectRatio: $aspectRatio"
            Log.v(TAG, message)
            LoggerImpl.dispatchLog(Log.VERBOSE, TAG, message)
        }
        videoScalingMode = if (aspectRatio === AspectRatio.FIT) {
            MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
        } else {
            MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
        }
        if (isPrepared) {
            mediaPlayer!!.setVideoScalingMode(videoScalingMode)
        }
    }

    /**
     * Applied at once whenever a MediaPlayer exists, prepared or not.
     */
    override fun setMuted(muted: Boolean) {
        this.muted = muted
        mediaPlayer?.let {
            if (muted) {
                it.setVolume(0f, 0f)
            } else {
                it.setVolume(currentVolume, currentVolume)
            }
        }
    }

    /**
     * A null source calls back first and then sends a SourceChange with null. A non-null source is
     * resolved asynchronously through persistent storage; this method does not reset the
     * MediaPlayer itself.
     */
    override fun setSource(source: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        if (LoggerImpl.isTagEnabled(TAG)) {
            Log.v(TAG, "setSource")
            LoggerImpl.dispatchLog(Log.VERBOSE, TAG, "setSource")
        }
        currentSource = source
        if (source == null) {
            if (callback != null) {
                callback.onResult(null)
            }
            dispatchEvent(SourceChangeEventImpl(Date(), currentSource, PlaybackPipeline.LEGACY))
        } else {
            val typedSource = source.sources[0]
            AppContextHelper.getSingleTon().persistentStorage.progressives.getPathWithKey(typedSource.src, SourceUrlCallback(typedSource, source, this, callback))
        }
    }

    /**
     * A non-null stored path replaces the first source's src and loads with usePersistentSource
     * true, which skips the custom MP3 data source. A null path or a storage error loads the
     * source unchanged with false.
     */
    private class SourceUrlCallback(val typedSource: TypedSource, val newSource: SourceDescription, val player: ProgressivePlayer, val callback: ResultCallback<Void?>?) : Callback<String?> {
        override fun onSuccess(parameter: String?) {
            if (parameter != null) {
                val newTypedSource = typedSource.copy(src = parameter)
                // Only the first entry is swapped; the other sources and the description's
                // remaining fields carry over through copy.
                val newSource = newSource.copy(sources = newSource.sources.mapIndexed { index, source -> if (index == 0) newTypedSource else source })
                player.loadSource(newSource, true, callback);
            } else {
                this.player.loadSource(newSource, false, callback);
            }
        }

        override fun onError(code: ErrorCode, message: String) {
            this.player.loadSource(newSource, false, callback);
        }
    }

    /**
     * Bandwidth, bytes loaded and buffered segments are fixed at zero. Frame counts come from
     * MediaPlayer's metrics bundle, and a missing player, bundle or key gives 0.
     */
    inner class PlayerMetrics : Metrics {
        override fun getCurrentBandwidthEstimate(): Double {
            return 0.0
        }

        override fun getTotalBytesLoaded(): Long {
            return 0L
        }

        override fun getBufferedSegments(): BufferedSegments {
            return ReadonlyBufferedSegments(0, 0)
        }

        override fun getTotalVideoFrames(): Long {
            val player = mediaPlayer
            if (player != null) {
                return player.metrics?.getLong("android.media.mediaplayer.frames") ?: 0L
            } else {
                return 0L
            }
        }

        override fun getDroppedVideoFrames(): Long {
            val player = mediaPlayer
            if (player != null) {
                return player.metrics?.getLong("android.media.mediaplayer.dropped") ?: 0L
            } else {
                return 0L
            }
        }

        override fun getCorruptedVideoFrames(): Long {
            val player = mediaPlayer
            if (player != null) {
                return player.metrics?.getLong("android.media.mediaplayer.err") ?: 0L
            } else {
                return 0L
            }
        }
    }

    companion object {
        const val TAG: String = "THEO_ContentPlayer"
    }
}
