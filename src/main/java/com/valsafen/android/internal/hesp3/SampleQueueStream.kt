/*
 * Lets a renderer read from, skip through and check readiness of a Media3 SampleQueue through the
 * SampleStream interface, always telling the queue that loading has not finished.
 */
package com.valsafen.android.internal.hesp3

import androidx.media3.decoder.DecoderInputBuffer
import androidx.media3.exoplayer.FormatHolder
import androidx.media3.exoplayer.source.SampleQueue
import androidx.media3.exoplayer.source.SampleStream

class SampleQueueStream(private val sampleQueue: SampleQueue) : SampleStream {
    override fun isReady() = sampleQueue.isReady(/* loadingFinished= */ false)

    override fun maybeThrowError() = sampleQueue.maybeThrowError()

    override fun readData(formatHolder: FormatHolder, buffer: DecoderInputBuffer, readFlags: Int) =
        sampleQueue.read(
            formatHolder,
            buffer,
            readFlags,
            /* loadingFinished= */ false
        )

    override fun skipData(positionUs: Long): Int {
        // Counts the samples up to positionUs without allowing a skip past the end of the queue;
        // that same count is skipped and returned.
        val toSkip = sampleQueue.getSkipCount(positionUs, false)
        sampleQueue.skip(toSkip)
        return toSkip
    }
}
