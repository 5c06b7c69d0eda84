/*
 * Declares one text track whose format carries TEXT_UNKNOWN as its MIME type and the original MIME
 * type in codecs, then reads by discarding bytes without writing any samples.
 */
package com.valsafen.android.internal.subtitle

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SeekMap

import java.io.IOException

/**
 * Extractor that exposes a single text track of unknown format and skips over all of its input.
 */
class UnknownSubtitleExtractor(private val format: Format) : Extractor {
    /**
     * Accepts any input, so nothing is rejected at sniff time.
     */
    override fun sniff(input: ExtractorInput): Boolean {
        return true
    }

    override fun init(output: ExtractorOutput) {
        val trackOutput = output.track(0, C.TRACK_TYPE_TEXT)
        output.seekMap(
            SeekMap.Unseekable(
                C.TIME_UNSET
            )
        )
        output.endTracks()
        trackOutput.format(
            format.buildUpon()
                .setSampleMimeType(MimeTypes.TEXT_UNKNOWN)
                .setCodecs(format.sampleMimeType)
                .build()
        )
    }

    @Throws(IOException::class)
    override fun read(input: ExtractorInput, seekPosition: PositionHolder): Int {
        // Each call skips as many bytes as the input allows and asks to be called again until the
        // skip reports end of input.
        val bytesRead: Int = input.skip(Int.MAX_VALUE)
        return if (bytesRead == C.RESULT_END_OF_INPUT) C.RESULT_END_OF_INPUT else Extractor.RESULT_CONTINUE
    }

    override fun seek(position: Long, timeUs: Long) {}

    override fun release() {}
}
