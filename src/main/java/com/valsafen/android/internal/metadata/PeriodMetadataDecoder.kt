/*
 * Wraps the decoders of another factory so that each decoded Metadata gains a PeriodMetadata entry
 * naming the period held in the factory's mediaPeriodId. Callers outside this class set
 * mediaPeriodId, and every decoder made by one factory reads it at decode time, so all of them tag
 * with whichever period was set last.
 */
package com.valsafen.android.internal.metadata

import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.extractor.metadata.MetadataDecoder
import androidx.media3.extractor.metadata.MetadataInputBuffer

class PeriodMetadataDecoder private constructor(
    private val parent: PeriodMetadataDecoderFactory,
    private val decoder: MetadataDecoder
) : MetadataDecoder {

    @UnstableApi
    class PeriodMetadataDecoderFactory(
        private val decoderFactory: MetadataDecoderFactory
    ) : MetadataDecoderFactory {

        var mediaPeriodId: MediaSource.MediaPeriodId? = null

        override fun createDecoder(format: Format): PeriodMetadataDecoder =
            PeriodMetadataDecoder(this, decoderFactory.createDecoder(format))

        override fun supportsFormat(format: Format): Boolean =
            decoderFactory.supportsFormat(format)

    }

    override fun decode(inputBuffer: MetadataInputBuffer): Metadata? {
        val metadata: Metadata = decoder.decode(inputBuffer) ?: return null
        // With no period set, the metadata passes through untagged; a null result from the wrapped
        // decoder stays null.
        val periodId: MediaSource.MediaPeriodId = parent.mediaPeriodId ?: return metadata
        return metadata.copyWithAppendedEntries(PeriodMetadata(periodId.periodUid))
    }

}
