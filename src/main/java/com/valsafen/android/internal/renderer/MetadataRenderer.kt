/*
 * Wraps media3's MetadataRenderer and keeps the mediaPeriodId of a PeriodMetadataDecoderFactory
 * current, so the metadata it decodes carries a PeriodMetadata entry for the period being read.
 * enable and replaceStream both store the incoming mediaPeriodId before delegating, because those
 * are the two points where the renderer starts reading a new period's stream.
 */
package com.valsafen.android.internal.renderer

import android.os.Looper
import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.RendererConfiguration
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory
import androidx.media3.exoplayer.metadata.MetadataOutput
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SampleStream
import com.valsafen.android.internal.metadata.PeriodMetadataDecoder.PeriodMetadataDecoderFactory

open class MetadataRenderer(
    output: MetadataOutput,
    looper: Looper?,
    private val decoderFactory: PeriodMetadataDecoderFactory,
    outputMetadataEarly: Boolean,
) : DelegatingRenderer(
    androidx.media3.exoplayer.metadata.MetadataRenderer(output, looper, decoderFactory, outputMetadataEarly)
) {

    /**
     * Wraps any plain MetadataDecoderFactory in a fresh PeriodMetadataDecoderFactory, which then
     * belongs to this renderer alone.
     */
    @UnstableApi
    constructor (
        output: MetadataOutput,
        looper: Looper?,
        decoderFactory: MetadataDecoderFactory,
        outputMetadataEarly: Boolean = false,
    ) : this(
        output,
        looper,
        PeriodMetadataDecoderFactory(
            decoderFactory
        ),
        outputMetadataEarly
    )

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
        // Set before delegating, so that any decode from here on tags its output with this period.
        decoderFactory.mediaPeriodId = mediaPeriodId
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

    override fun replaceStream(
        formats: Array<out Format>,
        stream: SampleStream,
        offsetUs: Long,
        startPositionUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId
    ) {
        // replaceStream moves on to the next period without a disable, so the id is updated here
        // as well.
        decoderFactory.mediaPeriodId = mediaPeriodId
        super.replaceStream(
            formats,
            stream,
            offsetUs,
            startPositionUs,
            mediaPeriodId
        )
    }

}
