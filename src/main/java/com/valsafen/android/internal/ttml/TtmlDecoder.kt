/*
 * Turns a TTML document into timed cues. A fresh media3 TtmlParser reports cues in groups that
 * share a start and an end. Each cue is converted with CueConverter and paired with its group's
 * timing in microseconds.
 */
package com.valsafen.android.internal.ttml

import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.text.ttml.TtmlParser
import com.valsafen.android.internal.adapter.CueConverter
import com.valsafen.android.internal.decoding.CueDecodeException
import com.valsafen.android.internal.subtitleparser.SubtitleTrackData

/**
 * Decodes TTML documents with media3's TTML parser.
 */
class TtmlDecoder {
    /**
     * @param reset whether decoding starts afresh rather than continuing an earlier document
     */
    fun decode(data: ByteArray, length: Int, reset: Boolean): SubtitleTrackData {
        val cues = mutableListOf<SubtitleTrackData.TimedCue>()
        try {
            // Only the first length bytes of data are read, from offset 0. allCues asks for every
            // cue whatever its time.
            TtmlParser().parse(data, 0, length, SubtitleParser.OutputOptions.allCues()) { cuesWithTiming ->
                for (cue in cuesWithTiming.cues) {
                    // A group of several cues yields one TimedCue per cue, all with the same start
                    // and end.
                    cues += SubtitleTrackData.TimedCue(cuesWithTiming.startTimeUs, cuesWithTiming.endTimeUs, CueConverter.convert(cue))
                }
            }
        } catch (e: IllegalStateException) {
            // Only IllegalStateException is wrapped, keeping its message and cause; any other
            // exception passes through as it is.
            throw CueDecodeException("Invalid TTML: ${e.message}", e)
        }
        return SubtitleTrackData(cues)
    }
}
