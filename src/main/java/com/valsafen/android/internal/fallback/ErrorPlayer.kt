/*
 * Stands in for a content player when one cannot be created: queries return fixed idle values
 * (time 0, no source, no surface, ready state HAVE_NOTHING, ended and paused) and every setter
 * does nothing. Only play and setSource do work, each dispatching a new error event that carries
 * the stored exception. Listeners therefore learn of the failure when playback or loading is
 * attempted, and getError exposes the exception's message at any time. The nested factory reports
 * the INVALID player type, accepts no source and throws if asked to create a player.
 */
package com.valsafen.android.internal.fallback

import android.annotation.SuppressLint
import android.content.Context
import android.view.Surface
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.internal.contentplayer.AbstractContentPlayer
import com.valsafen.android.internal.contentplayer.ContentPlayerType
import com.valsafen.android.internal.events.ErrorEventImpl
import com.valsafen.android.internal.hesp3.EmptyHespApi
import com.valsafen.android.internal.latencycontrol.DefaultLatencyManager
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.metrics.DefaultMetrics
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.render.PlayerRenderer
import com.valsafen.android.internal.timerange.TimeRangesImpl
import com.valsafen.android.internal.util.ResultCallback
import java.util.Date

/**
 * Player that plays nothing and reports the given [ValsaFenException] as an error event
 * when playing or setting a source.
 */
@SuppressLint("UnsafeOptInUsageError")
internal class ErrorPlayer(
    context: Context,
    private val exception: ValsaFenException,
    private val viewsHolder: PlayerRenderer,
) : AbstractContentPlayer() {

    /**
     * The helper objects are created once per player, so their getters return the same instance on
     * every call.
     */
    private val abr: Abr = DummyAbr()

    private val hesp: HespApi = EmptyHespApi()

    private val metrics: Metrics = DefaultMetrics()

    private val latencyManager: LatencyManager = DefaultLatencyManager()

    override fun getAbr(): Abr = abr

    override fun getHespApi(): HespApi = hesp

    override fun getMetrics(): Metrics = metrics

    override fun getLatencyManager(): LatencyManager = latencyManager

    override fun getBuffered(): TimeRanges = TimeRangesImpl.empty()

    override fun getCurrentProgramDateTime(): Date? = null

    override fun setCurrentProgramDateTime(date: Date?) {}

    override fun getCurrentTime(): Double = 0.0

    override fun setCurrentTime(currentTime: Double) {}

    override fun getDuration(): Double = 0.0

    /**
     * Null when the stored exception carries no message.
     */
    override fun getError(): String? = exception.message

    /**
     * A rate of 0.0 matches the permanently paused state reported by isPaused.
     */
    override fun getPlaybackRate(): Double = 0.0

    override fun setPlaybackRate(playbackRate: Double) {}

    override fun getPlayed(): TimeRanges = TimeRangesImpl.empty()

    override fun getPreload(): PreloadType = PreloadType.NONE

    override fun setPreload(preload: PreloadType) {}

    override fun getReadyState(): ReadyState = ReadyState.HAVE_NOTHING

    override fun getSeekable(): TimeRanges = TimeRangesImpl.empty()

    override fun getSource(): SourceDescription? = null

    override fun getSurface(): Surface? = null

    override fun getVideoHeight(): Int = 0

    override fun getVideoWidth(): Int = 0

    override fun getVolume(): Double = 1.0

    override fun setVolume(volume: Double) {}

    /**
     * Ended, invalid and paused hold from construction onward, since nothing here ever changes
     * them.
     */
    override fun isEnded(): Boolean = true

    override fun isInvalid(): Boolean = true

    override fun isMuted(): Boolean = false

    override fun setMuted(muted: Boolean) {}

    override fun isPaused(): Boolean = true

    override fun isSeeking(): Boolean = false

    override fun pause() = Unit

    override fun play() {
        // A new Date is taken on each call, so repeated play attempts each emit a separately
        // timestamped event with the same exception.
        dispatchEvent(ErrorEventImpl(Date(), exception))
    }

    override fun setAspectRatio(aspectRatio: AspectRatio) = Unit

    override fun setSource(sourceDescription: SourceDescription?, config: ValsaFenConfig, successCallback: ResultCallback<Void?>?) {
        // The source, config and callback are all ignored, and successCallback is never invoked,
        // so the error event is the only outcome a caller sees.
        dispatchEvent(ErrorEventImpl(Date(), exception))
    }

    override fun setSurface(surface: Surface?) = Unit

    object ErrorPlayerFactory : ContentPlayerFactory {

        /**
         * INVALID marks this factory's players as not a real playback type.
         */
        override fun getContentPlayerType(): ContentPlayerType = ContentPlayerType.INVALID

        /**
         * Rejects every source, whatever its content.
         */
        override fun canPlaySource(source: SourceDescription): Boolean = false

        override fun createPlayer(context: Context,
                                  viewsHolder: PlayerRenderer,
                                  config: ValsaFenConfig,
                                  lifecycleManager: LifeCycleDispatcher,
                                  network: DefaultNetwork): ContentPlayer {
            // The signature offers no ValsaFenException for an ErrorPlayer to wrap, so creation
            // throws instead.
            throw UnsupportedOperationException()
        }
    }
}
