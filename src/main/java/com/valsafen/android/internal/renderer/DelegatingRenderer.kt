/*
 * Implements Renderer and RendererCapabilities by forwarding calls to a wrapped BaseRenderer.
 * Subclasses can override single steps such as enable, render or supportsFormat and still reach
 * the wrapped renderer's behaviour through super. The wrapper is what the player sees:
 * getCapabilities returns this, and capability-change callbacks are re-sent with this wrapper as
 * their source. The wrapper keeps no state of its own, so call order is whatever the player drives
 * on the wrapped renderer.
 */
package com.valsafen.android.internal.renderer

import androidx.media3.common.Format
import androidx.media3.common.Timeline
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.BaseRenderer
import androidx.media3.exoplayer.MediaClock
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.RendererConfiguration
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SampleStream

open class DelegatingRenderer(private val renderer: BaseRenderer) : Renderer, RendererCapabilities {

    override fun clearListener() {
        renderer.clearListener()
    }

    override fun disable() {
        renderer.disable()
    }

    override fun enable(
        configuration: RendererConfiguration,
        formats: Array<out Format>,
        stream: SampleStream,
        positionUs: Long,
        joining: Boolean,
        mayRenderStartOfStream: Boolean,
        startPositionUs: Long,
        offsetUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId,
    ) {
        renderer.enable(
            configuration,
            formats,
            stream,
            positionUs,
            joining,
            mayRenderStartOfStream,
            startPositionUs,
            offsetUs,
            mediaPeriodId
        )
    }

    override fun enableMayRenderStartOfStream() = renderer.enableMayRenderStartOfStream()

    /**
     * Returning this rather than the wrapped renderer's capabilities makes the player query
     * supportsFormat and getTrackType on the wrapper, so subclass overrides of those take effect.
     */
    override fun getCapabilities(): RendererCapabilities = this

    override fun getDurationToProgressUs(positionUs: Long, elapsedRealtimeUs: Long): Long {
        return renderer.getDurationToProgressUs(positionUs, elapsedRealtimeUs)
    }

    override fun getMediaClock(): MediaClock? = renderer.mediaClock

    override fun getName(): String = renderer.name

    override fun getReadingPositionUs() = renderer.readingPositionUs

    override fun getState() = renderer.state

    override fun getStream() = renderer.stream

    /**
     * ThumbnailMetadataRenderer overrides this; the wrapped renderer's own track type is left
     * unchanged.
     */
    override fun getTrackType() = renderer.trackType

    override fun handleMessage(messageType: Int, message: Any?) {
        renderer.handleMessage(messageType, message)
    }

    override fun hasReadStreamToEnd() = renderer.hasReadStreamToEnd()

    override fun init(index: Int, playerId: PlayerId, clock: Clock) {
        renderer.init(index, playerId, clock)
    }

    override fun isCurrentStreamFinal() = renderer.isCurrentStreamFinal()

    override fun isEnded() = renderer.isEnded

    override fun isReady() = renderer.isReady

    override fun maybeThrowStreamError() = renderer.maybeThrowStreamError()

    override fun release() = renderer.release()

    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        renderer.render(positionUs, elapsedRealtimeUs)
    }

    /**
     * The player calls this to switch to a following stream without disabling the renderer; the
     * arguments, with offsetUs before startPositionUs, are forwarded in the same order.
     */
    override fun replaceStream(
        formats: Array<out Format>,
        stream: SampleStream,
        offsetUs: Long,
        startPositionUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId
    ) {
        renderer.replaceStream(
            formats,
            stream,
            offsetUs,
            startPositionUs,
            mediaPeriodId
        )
    }

    override fun reset() = renderer.reset()

    override fun resetPosition(positionUs: Long) {
        renderer.resetPosition(positionUs)
    }

    override fun setCurrentStreamFinal() = renderer.setCurrentStreamFinal()

    override fun setListener(listener: RendererCapabilities.Listener) {
        // Whatever renderer the wrapped one passes to the callback is ignored, and the listener
        // always receives this wrapper, matching what getCapabilities returns.
        renderer.setListener(RendererCapabilities.Listener { listener.onRendererCapabilitiesChanged(this) })
    }

    override fun setPlaybackSpeed(currentPlaybackSpeed: Float, targetPlaybackSpeed: Float) {
        renderer.setPlaybackSpeed(currentPlaybackSpeed, targetPlaybackSpeed)
    }

    override fun setTimeline(timeline: Timeline) = renderer.setTimeline(timeline)

    override fun start() = renderer.start()

    override fun stop() = renderer.stop()

    /**
     * Subclasses such as TextRenderer override this to refuse a format before the wrapped renderer
     * sees it.
     */
    override fun supportsFormat(format: Format): Int = renderer.supportsFormat(format)

    override fun supportsMixedMimeTypeAdaptation() = renderer.supportsMixedMimeTypeAdaptation()

}
