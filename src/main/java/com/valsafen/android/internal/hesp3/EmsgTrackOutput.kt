/*
 * Decodes emsg boxes handed in as sample data and acts only on messages with the scheme
 * "urn:theo:hesp:2020". An "initdata" message is parsed from JSON and kept for callers through
 * emsgInitData. A "timestamps:v2" message gives two deadlines and a version, which go to the
 * TimestampsHandler. If the message also carries a time code, that code is first written into the
 * SampleQueue as a key-frame sample. Every other TrackOutput call does nothing.
 */
package com.valsafen.android.internal.hesp3

import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.exoplayer.source.SampleQueue
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.metadata.emsg.EventMessageDecoder

import com.valsafen.android.internal.hesp.TimestampsHandler
import com.valsafen.android.internal.metadata2.TimeCode

import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.serialization.json.Json

/**
 * The `EmsgTrackOutput` handles the decoding of the emsg metadata from a HESP source.
 */
internal class EmsgTrackOutput(
    private val timestampsHandler: TimestampsHandler,
    private val sampleQueue: SampleQueue,
) : TrackOutput {
    /**
     * Stays null until an "initdata" message decodes; each later one replaces it.
     */
    val emsgInitData: HespEmgsInitData? get() = _emsgInitData
    private var _emsgInitData: HespEmgsInitData? = null
    private val eventMessageDecoder: EventMessageDecoder = EventMessageDecoder()

    override fun format(format: Format) {
        // This is not supposed to be called for the EmsgTrackOutput
    }

    override fun sampleData(
        input: DataReader,
        length: Int,
        allowEndOfInput: Boolean,
        sampleDataPart: Int
    ): Int {
        // This is not supposed to be called for the EmsgTrackOutput
        return 0
    }

    /**
     * Any exception in this block drops the message silently, so a bad box never reaches the
     * handler or the queue.
     */
    override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
        // Decode emsg box
        try {
            val message = eventMessageDecoder.decode(data)
            if (message.schemeIdUri == "urn:theo:hesp:2020") {
                when (message.value) {
                    "initdata" -> {
                        // HESP Initdata.
                        val messageDataStr = message.messageData.toString(Charsets.UTF_8)
                        // The field is assigned only after parsing succeeds, so malformed JSON
                        // keeps the previous value.
                        _emsgInitData = Json.decodeFromString(messageDataStr)
                    }

                    "timestamps:v2" -> {
                        // Check the data length
                        val messageData = message.messageData
                        val bb = ByteBuffer.wrap(messageData)
                        bb.order(ByteOrder.BIG_ENDIAN)
                        // The two longs and one int need 8 + 8 + 4 = 20 bytes. Fewer makes require
                        // throw, and the message is skipped.
                        require(bb.remaining() >= 20)

                        // HESP Timestamps.
                        val presentationDeadlineTime = bb.long.milliseconds
                        val deliveryDeadlineTime = bb.long.milliseconds
                        // version:
                        val version = bb.int.milliseconds

                        // An optional time code follows the timestamps
                        if (bb.remaining() >= 8) {
                            // The buffer is already positioned just past those 20 timestamp bytes.
                            val timeCode = TimeCode.decodeEmsg(bb)

                            val ba = timeCode.encode()

                            val metadataParsableByteArray = ParsableByteArray(ba)
                            val metaDataLength: Int = metadataParsableByteArray.bytesLeft()
                            metadataParsableByteArray.position = 0
                            // The byte count written here must equal the size passed to
                            // sampleMetadata below.
                            sampleQueue.sampleData(metadataParsableByteArray, metaDataLength)
                            // The sample time is the presentation deadline in microseconds, so
                            // 1500 ms gives 1500000. An offset of 0 means the sample ends at the
                            // last byte written.
                            sampleQueue.sampleMetadata(
                                presentationDeadlineTime.inWholeMicroseconds,
                                C.BUFFER_FLAG_KEY_FRAME,
                                metaDataLength,
                                0,
                                null
                            )

                        }

                        // This runs whether or not a time code was present. It is not reached if
                        // time-code decoding throws.
                        timestampsHandler.handleTimestamps(
                            presentationDeadlineTime,
                            deliveryDeadlineTime,
                            version
                        )
                    }

                }
            }
        } catch (e: Exception) {
            // Skip
        }
    }

    override fun sampleMetadata(
        timeUs: Long,
        flags: Int,
        size: Int,
        offset: Int,
        cryptoData: TrackOutput.CryptoData?
    ) {
        // Nothing to do
    }
}
