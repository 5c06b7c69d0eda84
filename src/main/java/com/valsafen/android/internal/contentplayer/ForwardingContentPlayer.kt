/*
 * Wraps another content player and passes nearly every call through to the player held in
 * `player`. When `forwardEvents` is true, the wrapped player's events are re-dispatched
 * synchronously to this object's own listeners, and a subclass can drop an event by returning true
 * from `handleForwardedPlayerEvent`. The track lists and the invalid flag are read once at
 * construction, while every other query reads from `player` on each call. Destruction either waits
 * for the wrapped player's own `destroy` or finishes at once, and in both cases it ends by
 * detaching the forwarding listener and marking this wrapper destroyed.
 */
package com.valsafen.android.internal.contentplayer

import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.EventListener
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
import com.valsafen.android.internal.event.EventDispatcherImpl
import com.valsafen.android.internal.tracks.AudioTrackList
import com.valsafen.android.internal.tracks.VideoTrackList
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.texttrack2.TextTrackListImpl
import com.valsafen.android.internal.util.ResultCallback
import java.util.Date

/**
 * With `forwardEvents` false, no listener is added to the wrapped player, so this object's
 * listeners receive only events dispatched on it directly.
 */
open class ForwardingContentPlayer(
    var player: ContentPlayer,
    val forwardEvents: Boolean = true
) : EventDispatcherImpl<PlayerEvent<*>>(), ContentPlayer {

    /**
     * Set only in `finishDestroy` and never cleared.
     */
    var isDestroyed = false
        private set

    /**
     * Re-dispatches the same event object synchronously. It is declared above the `init` block so
     * that it is already initialised when `init` registers it, because Kotlin runs property
     * initialisers and `init` blocks in declaration order.
     */
    val forwardPlayerEvent: EventListener<PlayerEvent<*>> = EventListener { e: PlayerEvent<*> ->
        if (handleForwardedPlayerEvent(e)) {
            return@EventListener
        }
        dispatchEventSync(e)
    }

    init {
        if (forwardEvents) {
            player.addAllEventListener(forwardPlayerEvent)
        }
    }

    // Track lists and the invalid state are taken from the player given at construction.
    private val _audioTracks: AudioTrackList = player.audioTracks
    private val _videoTracks: VideoTrackList = player.videoTracks
    private val _textTracks: TextTrackListImpl = player.textTracks
    /**
     * `invalidatePlayer` on this wrapper reaches the wrapped player, but `isInvalid` keeps
     * returning this stored value.
     */
    private val _invalid: Boolean = player.isInvalid

    /**
     * Throws once `finishDestroy` has run, whichever `destroy` path led there.
     */
    fun checkNotDestroyed() {
        if (isDestroyed) {
            throw IllegalStateException("Must not be destroyed")
        }
    }

    /**
     * Removes the listener from whatever `player` refers to at the moment this runs.
     */
    private fun finishDestroy(callback: ResultCallback<Void?>?, aVoid: Void?) {
        isDestroyed = true
        removeAllEventListeners()
        if (forwardEvents) {
            player.removeAllEventListener(forwardPlayerEvent)
        }
        callback?.onResult(null)
    }

    /**
     * Subclasses may override to alter the forwarded events.
     * @return `true` if the event must not be forwarded to the listeners of this player.
     */
    open fun handleForwardedPlayerEvent(@Suppress("UNUSED_PARAMETER") event: PlayerEvent<*>): Boolean {
        return false
    }

    final override fun destroy(callback: ResultCallback<Void?>?) {
        destroy(false, callback)
    }

    /**
     * On the immediate path, `destroy` is never called on the wrapped player by this method.
     */
    open fun destroy(immediate: Boolean = false, callback: ResultCallback<Void?>?) {
        val wrappedCallback = ResultCallback { aVoid: Void? ->
            finishDestroy(callback, aVoid)
        }
        if (immediate) {
            // Call the callback immediately, without waiting for the player destruction.
            wrappedCallback.onResult(null)
        } else {
            // Wait till the player has been destroyed, then call the callback.
            player.destroy(wrappedCallback)
        }
    }

    override fun addIntegration(integration: Integration) {
        player.addIntegration(integration)
    }

    /**
     * Delegating members like this read `player` on every call, so assigning a new `player`
     * redirects them, while the stored track lists and invalid flag stay as they were.
     */
    override fun getAbr(): Abr = player.abr

    override fun getAudioTracks(): AudioTrackList = _audioTracks

    override fun getBuffered(): TimeRanges = player.buffered

    override fun getCurrentProgramDateTime(): Date? = player.currentProgramDateTime

    override fun setCurrentProgramDateTime(currentProgramDateTime: Date?) {
        player.currentProgramDateTime = currentProgramDateTime
    }

    override fun getCurrentTime(): Double = player.currentTime

    override fun setCurrentTime(value: Double) {
        player.currentTime = value
    }

    override fun getDuration(): Double = player.duration

    override fun getError(): String? = player.error

    override fun getHespApi(): HespApi = player.hespApi

    override fun getIntegration(integrationType: IntegrationType): Integration? {
        return player.getIntegration(integrationType)
    }

    override fun getLatencyManager(): LatencyManager = player.latencyManager

    override fun getMetrics(): Metrics = player.metrics

    override fun getPlaybackRate(): Double = player.playbackRate

    override fun setPlaybackRate(playbackRate: Double) {
        player.playbackRate = playbackRate
    }

    override fun getPlayed(): TimeRanges = player.played

    override fun getPreload(): PreloadType = player.preload

    override fun setPreload(preload: PreloadType) {
        player.preload = preload
    }

    override fun getReadyState(): ReadyState = player.readyState

    override fun getRenderingTarget(): RenderingTarget = player.renderingTarget

    override fun setRenderingTarget(renderingTarget: RenderingTarget) {
        player.renderingTarget = renderingTarget
    }

    override fun getSeekable(): TimeRanges = player.seekable

    override fun getSource(): SourceDescription? = player.source

    override fun getSurface(): Surface? = player.surface

    override fun setSurface(surface: Surface?) {
        player.surface = surface
    }

    override fun getTextTracks(): TextTrackListImpl = _textTracks

    override fun getVideoHeight(): Int = player.videoHeight

    override fun getVideoTracks(): VideoTrackList = _videoTracks

    override fun getVideoWidth(): Int = player.videoWidth

    override fun getVolume(): Double = player.volume

    override fun setVolume(volume: Double) {
        player.volume = volume
    }

    override fun invalidatePlayer(exception: ValsaFenException) {
        player.invalidatePlayer(exception)
    }

    override fun isEnded(): Boolean = player.isEnded

    override fun isInvalid(): Boolean = _invalid

    override fun isMuted(): Boolean = player.isMuted

    override fun setMuted(muted: Boolean) {
        player.isMuted = muted
    }

    override fun isPaused(): Boolean = player.isPaused

    override fun isSeeking(): Boolean = player.isSeeking

    override fun pause() {
        player.pause()
    }

    override fun play() {
        player.play()
    }

    override fun preloadSource(source: SourceDescription, config: ValsaFenConfig) {
        player.preloadSource(source, config)
    }

    override fun removeIntegration(integration: Integration) {
        player.removeIntegration(integration)
    }

    /**
     * Passes the callback straight through; nothing in the wrapper itself changes, and
     * `isDestroyed` is unaffected.
     */
    override fun reset(callback: ResultCallback<Void?>?) {
        player.reset(callback)
    }

    override fun setAspectRatio(aspectRatio: AspectRatio) {
        player.setAspectRatio(aspectRatio)
    }

    override fun setCustomSurface(surface: Surface?, width: Int, height: Int) {
        player.setCustomSurface(surface, width, height)
    }

    override fun setSource(
        description: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?
    ) {
        player.setSource(description, config, callback)
    }

    override fun switchToPreloaded() {
        player.switchToPreloaded()
    }

}
