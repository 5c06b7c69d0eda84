/*
 * Routes samples whose MIME type is application/timecode to a new TimecodeDecoder and every other
 * format to media3's default decoder factory. It also reports timecode as supported, so a metadata
 * renderer using this factory accepts those tracks.
 */
package com.valsafen.android.internal.renderer

import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory
import androidx.media3.extractor.metadata.MetadataDecoder

@UnstableApi
class TimecodeMetadataDecoderFactory : MetadataDecoderFactory {

    private val defaultFactory = MetadataDecoderFactory.DEFAULT

    override fun createDecoder(format: Format): MetadataDecoder =
        if (format.sampleMimeType == "application/timecode")
            TimecodeDecoder()
        else
            defaultFactory.createDecoder(format)

    override fun supportsFormat(format: Format): Boolean =
        if (format.sampleMimeType == "application/timecode")
            true
        else
            defaultFactory.supportsFormat(format)

}
