package com.valsafen.android.internal.bandwidth

import androidx.media3.common.util.ParsableByteArray
import kotlin.math.min
import androidx.media3.common.util.Util

/**
 * One instance per request; box position carries between calls, so chunks must arrive in order.
 */
internal class MdatBoxScanner {
    private var previousBytes: ByteArray = Util.EMPTY_BYTE_ARRAY
    /**
     * Payload bytes of the current box still to skip, possibly spread over later chunks.
     */
    private var activeBoxBytesRemaining = 0

    /**
     * Scans a chunk for box headers and reports whether a new mdat box started in it.
     * Incomplete headers are kept and prepended to the next chunk.
     */
    fun processData(chunk: ByteArray): ChunkResult {
        var didStartNewMdat = false

        // No copy is made when nothing is carried over.
        val boxData = if (previousBytes.isEmpty()) {
            chunk
        } else {
            previousBytes.plus(chunk)
        }
        // Cleared before parsing; only a trailing partial header sets it again.
        previousBytes = Util.EMPTY_BYTE_ARRAY

        val boxParser = ParsableByteArray(boxData)

        // Buffer loop
        while (boxParser.bytesLeft() > 0) {
            // The rest of the current payload is skipped first, so whatever follows starts at a
            // box header.
            if (activeBoxBytesRemaining > 0) {
                val bytesToSend = min(activeBoxBytesRemaining, boxParser.bytesLeft())

                activeBoxBytesRemaining -= bytesToSend
                boxParser.skipBytes(bytesToSend)
            }

            // A full header is 8 bytes, size then type. A box of size 16 leaves 8 payload bytes to
            // skip.
            if (boxParser.bytesLeft() >= 8) {
                val size = boxParser.readInt()
                val fourCC = boxParser.readInt()

                if (fourCC == 0x6D646174) { // "mdat"
                    // didStartNewMdat keeps track of whether or not we hit an mdat box in any of the
                    // boxes we've been looping over.
                    // If we've hit it, ChunkedBandwidthMeter skips this chunk for estimation.
                    didStartNewMdat = true
                }

                // size includes the size and type fields (4 bytes each), the rest of the box is box data (payload)
                activeBoxBytesRemaining = size - 4 - 4
            } else if (boxParser.bytesLeft() > 0) {
                val bytes = boxParser.data
                val subList = bytes.copyOfRange(boxParser.position, boxParser.limit())
                boxParser.skipBytes(subList.size)
                // Fewer than 8 bytes remain: with 5 left here and a 100-byte next chunk, parsing
                // resumes on 105 bytes.
                previousBytes = subList
                //end of buffer
            } else {
                previousBytes = Util.EMPTY_BYTE_ARRAY // cleanup
            }
        }
        return ChunkResult(
            didStartNewMdat = didStartNewMdat
        )
    }
}
