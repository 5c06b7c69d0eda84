package com.valsafen.android.internal.subtitleparser

/**
 * Parses a whole subtitle file held as text.
 */
interface TextSubtitleParser {
    /**
     * @param reset whether the parser starts afresh rather than continuing an earlier file
     */
    fun parse(data: String, reset: Boolean): SubtitleTrackData
}
