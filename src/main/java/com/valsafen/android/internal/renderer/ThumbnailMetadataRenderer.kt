/*
 * A metadata renderer that decodes ahead of playback. Each render call gives the wrapped renderer
 * a position targetBufferDuration ahead of the real one, or Long.MAX_VALUE when the current stream
 * is a VTT thumbnail track. The choice is recomputed from the first format on enable and on every
 * replaceStream. The renderer reports itself as a text track.
 */
package com.valsafen.android.internal.renderer

import android.os.Looper
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.RendererConfiguration
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory
import androidx.media3.exoplayer.metadata.MetadataOutput
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SampleStream
import kotlin.time.Duration

@OptIn(UnstableApi::class)
class ThumbnailMetadataRenderer(
    output: MetadataOutput,
    looper: Looper?,
    decoderFactory: MetadataDecoderFactory,
    targetBufferDuration: Duration,
) : MetadataRenderer(
    output,
    looper,
    decoderFactory
) {

    /**
     * Example: a 20-second duration gives 20_000_000 µs, so at positionUs 5_000_000 the wrapped
     * renderer is asked to render position 25_000_000.
     */
    private val targetBufferUs = targetBufferDuration.inWholeMicroseconds

    private var outputEagerly = false

    override fun enable(
        configuration: RendererConfiguration,
        formats: Array<out Format>,
        stream: SampleStream,
        positionUs: Long,
        joining: Boolean,
        mayRenderStartOfStream: Boolean,
        startPositionUs: Long,
        offsetUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId
    ) {
        // Only the first format decides; later formats in the array are not examined.
        outputEagerly = isThumbnailFormat(formats[0])
        super.enable(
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

    fun isThumbnailFormat(format: Format): Boolean {
        // Both conditions must hold: format.label must be "thumbnails", and format.codecs must list a VTT
        // MIME type.
        if (format.label != "thumbnails") {
            return false
        }
        // format.codecs is split on single spaces, so "text/vtt other" matches; a null format.codecs gives
        // false.
        return format.codecs?.split(' ')?.run {
            contains(MimeTypes.TEXT_VTT) || contains("application/x-mp4-vtt")
        } ?: false
    }

    /**
     * Reported as a text track, so the player offers it text-type track groups; whether it accepts
     * one still rests on the wrapped renderer's supportsFormat and the decoder factory.
     */
    override fun getTrackType() = C.TRACK_TYPE_TEXT

    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        super.render(
            positionUs = if (outputEagerly) {
                // Long.MAX_VALUE makes every decoded sample due at once.
                Long.MAX_VALUE
            } else {
                positionUs + targetBufferUs
            },
            elapsedRealtimeUs = elapsedRealtimeUs
        )
    }

    override fun replaceStream(
        formats: Array<out Format>,
        stream: SampleStream,
        offsetUs: Long,
        startPositionUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId
    ) {
        outputEagerly = isThumbnailFormat(formats[0])
        super.replaceStream(
            formats,
            stream,
            offsetUs,
            startPositionUs,
            mediaPeriodId
        )
    }

}
