/*
 * Turns WebVTT text into timed cues. The string is encoded to bytes for media3's WebvttParser, and
 * each reported cue is copied into a WebVttCue with its layout fields. Each cue is then wrapped
 * with its group's timing in microseconds.
 */
package com.valsafen.android.internal.webvtt

import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.text.webvtt.WebvttParser
import com.valsafen.android.internal.subtitleparser.TextSubtitleParser
import com.valsafen.android.internal.subtitleparser.SubtitleTrackData
import java.io.IOException

/**
 * Parses WebVTT files with media3's WebVTT parser; cues are numbered in file order.
 */
class WebVttParser : TextSubtitleParser {
    override fun parse(data: String, reset: Boolean): SubtitleTrackData {
        // The text is encoded as UTF-8, since the parser reads bytes; the byte count, not the
        // character count, bounds the parse.
        val bytes = data.toByteArray(Charsets.UTF_8)
        val cues = mutableListOf<SubtitleTrackData.TimedCue>()
        try {
            WebvttParser().parse(bytes, 0, bytes.size, SubtitleParser.OutputOptions.allCues()) { cuesWithTiming ->
                for (cue in cuesWithTiming.cues) {
                    // cues.size is read before the add, so ids run 0, 1, 2 in the order cues
                    // arrive; for example, two cues in a group after three earlier cues get 3 and
                    // 4.
                    val webVttCue = WebVttCue(
                        cues.size, cuesWithTiming.startTimeUs, cuesWithTiming.endTimeUs,
                        cue.text, cue.textAlignment, cue.line, cue.lineType, cue.lineAnchor,
                        cue.position, cue.positionAnchor, cue.size
                    )
                    // The same start and end are kept both on the WebVttCue and on its TimedCue
                    // wrapper.
                    cues += SubtitleTrackData.TimedCue(cuesWithTiming.startTimeUs, cuesWithTiming.endTimeUs, webVttCue)
                }
            }
        } catch (e: IllegalArgumentException) {
            // Both exception kinds thrown by the parser surface as an IOException with the same
            // message prefix.
            throw IOException("Invalid WebVTT: ${e.message}", e)
        } catch (e: IllegalStateException) {
            throw IOException("Invalid WebVTT: ${e.message}", e)
        }
        // A file without cues gives an empty result, not an error.
        return SubtitleTrackData(cues)
    }
}
