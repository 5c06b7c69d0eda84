/*
 * Decodes media3 cue samples carried as metadata into one CueMetadataEntry per sample. The factory
 * claims only the media3 cues MIME type and builds a decoder for each format, so each entry
 * carries the format of the track it came from.
 */
package com.valsafen.android.internal.metadata2

import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory
import androidx.media3.extractor.metadata.MetadataDecoder
import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.media3.extractor.text.CueDecoder
import androidx.media3.extractor.metadata.SimpleMetadataDecoder
import java.nio.ByteBuffer

class CueMetadataDecoder(val format: Format) : SimpleMetadataDecoder() {
    private val cueDecoder = CueDecoder()
    override fun decode(
        inputBuffer: MetadataInputBuffer,
        buffer: ByteBuffer
    ): Metadata {
        // array() needs an array-backed buffer and returns the whole backing array, which is why
        // the buffer position is passed as the offset.
        val data = buffer.array()
        val presentationTimeUs = inputBuffer.timeUs
        val cuesWithTiming = cueDecoder.decode(
            /* startTimeUs = */ presentationTimeUs,
            /* bytes = */ data,
            /* offset = */ buffer.position(),
            /* length = */ buffer.limit()
        )
        return Metadata(presentationTimeUs, CueMetadataEntry(cuesWithTiming, format))
    }

    object CueMetadataDecoderFactory : MetadataDecoderFactory {
        override fun createDecoder(format: Format): MetadataDecoder {
            return CueMetadataDecoder(format)
        }

        override fun supportsFormat(format: Format): Boolean {
            return format.sampleMimeType == "application/x-media3-cues"
        }
    }
}
