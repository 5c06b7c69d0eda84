/*
 * Decorates an HlsMediaChunkExtractor so that its output's deferred endTracks() fires only when a
 * read reports the end of input. init wraps the given output in a DeferredEndTracksOutput, keeps
 * it, and hands the wrapper to the inner extractor. Every other query is delegated unchanged.
 */
package com.valsafen.android.internal.hls

import androidx.media3.exoplayer.hls.HlsMediaChunkExtractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput

class SignalingChunkExtractor(
    private val extractor: HlsMediaChunkExtractor
): HlsMediaChunkExtractor {
    private var extractorOutput: DeferredEndTracksOutput? = null

    override fun init(extractorOutput: ExtractorOutput) {
        val output = DeferredEndTracksOutput(extractorOutput)
        this.extractorOutput = output
        this.extractor.init(output)
    }

    override fun isPackedAudioExtractor(): Boolean {
        return extractor.isPackedAudioExtractor
    }

    override fun isReusable(): Boolean {
        return extractor.isReusable
    }

    override fun onTruncatedSegmentParsed() {
        extractor.onTruncatedSegmentParsed()
    }

    /**
     * The inner read returns false once no data is left, and only then is the wrapper told to end
     * tracks. Before init the stored output is null, so the signal is skipped.
     */
    override fun read(extractorInput: ExtractorInput): Boolean {
        val isReading = extractor.read(extractorInput)
        val isEOF = !isReading

        if (isEOF) {
            extractorOutput?.signalEndOfInput()
        }
        return isReading
    }

    /**
     * The new inner extractor is wrapped again and gets its own DeferredEndTracksOutput when init
     * is called on it.
     */
    override fun recreate(): HlsMediaChunkExtractor {
        val recreated = extractor.recreate()
        return SignalingChunkExtractor(recreated)
    }
}
