/*
 * Wraps an ExtractorOutput so that the end-of-tracks signal from an extractor is held back until
 * the caller reports that input is exhausted. Tracks handed to the extractor are wrappers that
 * forward every call to a track on the real output. Seek maps pass straight through. endTracks()
 * only sets a flag, and signalEndOfInput() forwards it once.
 */
package com.valsafen.android.internal.hls

import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput

/**
 *  Only actually calls `endTracks()` on the wrapped output once the underlying stream is entirely
 *  consumed (see [signalEndOfInput]). Track outputs are requested lazily on first use.
 * */
class DeferredEndTracksOutput(val output: ExtractorOutput): ExtractorOutput {
    /**
     * Each call to track() yields a new wrapper. The real output's track(id, type) is requested on
     * the wrapper's first forwarded call, so tracks that receive nothing are never created on the
     * wrapped output.
     */
    inner class LazyTrackOutput(val id: Int, val type: Int): TrackOutput {
        /**
         * The lazy value has no synchronization, so it expects every call from one thread.
         */
        val trackOutput: TrackOutput by lazy(LazyThreadSafetyMode.NONE) {
            output.track(id, type)
        }

        override fun sampleData(
            input: DataReader,
            length: Int,
            allowEndOfInput: Boolean,
            sampleDataPart: Int
        ): Int {
            return trackOutput.sampleData(input, length, allowEndOfInput, sampleDataPart)
        }

        override fun sampleData(
            data: ParsableByteArray,
            length: Int,
            sampleDataPart: Int
        ) {
            trackOutput.sampleData(data, length, sampleDataPart)
        }

        override fun format(format: Format) {
            trackOutput.format(format)
        }

        override fun sampleMetadata(
            timeUs: Long,
            flags: Int,
            size: Int,
            offset: Int,
            cryptoData: TrackOutput.CryptoData?
        ) {
            trackOutput.sampleMetadata(timeUs, flags, size, offset, cryptoData)
        }

    }

    /**
     * Set by endTracks(). tracksEnded limits the forwarded call to one, even when signalEndOfInput
     * runs repeatedly.
     */
    private var shouldEndTracks = false
    private var tracksEnded = false

    override fun track(id: Int, type: Int): TrackOutput {
        return LazyTrackOutput(id, type)
    }

    override fun endTracks() {
        this.shouldEndTracks = true
    }

    override fun seekMap(seekMap: SeekMap) {
        this.output.seekMap(seekMap)
    }

    /**
     * Does nothing until endTracks() has been received. An endTracks() that arrives after this
     * call is only forwarded by a later call here.
     */
    fun signalEndOfInput() {
        if (shouldEndTracks && !tracksEnded) {
            output.endTracks()
            tracksEnded = true
        }
    }
}
