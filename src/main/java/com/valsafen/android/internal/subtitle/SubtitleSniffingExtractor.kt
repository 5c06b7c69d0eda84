/*
 * Picks a media3 subtitle extractor by peeking at the input and then forwards Extractor calls to
 * it. The first sniff or read peeks up to 16 KiB, tries WebVTT, then TTML, then SubRip, and caches
 * the chosen extractor for later calls. An init that arrives before the choice is held and passed
 * to the delegate as soon as one is chosen. read and seek throw IllegalStateException while no
 * delegate exists.
 */
package com.valsafen.android.internal.subtitle

import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.text.SubtitleExtractor
import androidx.media3.extractor.text.SubtitleParser

import androidx.media3.extractor.text.webvtt.WebvttParserUtil

import java.io.IOException

class SubtitleSniffingExtractor (
    private val format: Format,
    private val subtitleParserFactory: SubtitleParser.Factory
) : Extractor {
    private val buffer = ParsableByteArray(ByteArray(16 * 1024), 0)

    private var output: ExtractorOutput? = null
    private var extractor: Extractor? = null

    fun createSubtitleExtractor(array: ParsableByteArray): Extractor? {
        // Verify with vtt format
        val position = array.position
        var subFormat = format
            .buildUpon()
            .setSampleMimeType(MimeTypes.TEXT_VTT)
            .build()
        array.setPosition(position)
        if (subtitleParserFactory.supportsFormat(subFormat)) {
            if (WebvttParserUtil.isWebvttHeaderLine(array)) {
                return SubtitleExtractor(subtitleParserFactory.create(subFormat), subFormat)
            }
        }
        // Verify with ttml format
        subFormat = format
            .buildUpon()
            .setSampleMimeType(MimeTypes.APPLICATION_TTML)
            .build()
        array.setPosition(position)
        if (subtitleParserFactory.supportsFormat(subFormat)) {
            if (TtmlSniffer.isTtml(array)) {
                return SubtitleExtractor(subtitleParserFactory.create(subFormat), subFormat)
            }
        }
        // Verify with subrip format
        subFormat = format
            .buildUpon()
            .setSampleMimeType(MimeTypes.APPLICATION_SUBRIP)
            .build()
        array.setPosition(position)
        // SubRip is accepted with no content check whenever the factory supports it, so null comes
        // back only when neither earlier check matched and SubRip is unsupported.
        if (subtitleParserFactory.supportsFormat(subFormat)) {
            return SubtitleExtractor(subtitleParserFactory.create(subFormat), subFormat)
        }
        return null
    }

    fun resolveExtractor(input: ExtractorInput): Extractor? {
        val extractor = extractor
        if (extractor != null) {
            return extractor
        }
        buffer.setPosition(0)
        val bytesRead = input.peek(buffer.data, 0, buffer.capacity())
        // peek returns C.RESULT_END_OF_INPUT (-1) at end of input, which becomes a limit of 0; a
        // 500-byte file gives a limit of 500 and is checked whole.
        buffer.setLimit(bytesRead.coerceAtLeast(0))
        val subtitleExtractor = createSubtitleExtractor(buffer)
        if (subtitleExtractor != null) {
            this.extractor = subtitleExtractor
            // Hands over an output that init stored earlier and clears it so it is not passed
            // twice.
            output?.also { pendingOutput ->
                subtitleExtractor.init(pendingOutput)
                output = null
            }
        }
        return subtitleExtractor
    }

    override fun init(output: ExtractorOutput) {
        val e = extractor
        if (null == e) {
            this.output = output
        } else {
            e.init(output)
        }
    }

    @Throws(IOException::class)
    override fun read(input: ExtractorInput, seekPosition: PositionHolder): Int {
        return checkNotNull(resolveExtractor(input)).read(input, seekPosition)
    }

    override fun release() {
        extractor?.release()
        extractor = null
        output = null
    }

    override fun seek(position: Long, timeUs: Long) {
        checkNotNull(extractor).seek(position, timeUs)
    }

    override fun sniff(input: ExtractorInput): Boolean {
        return null != resolveExtractor(input)
    }
}
