package com.valsafen.android.api.player.track.texttrack

/**
 * The format of a text track, with the name it has in a track's type.
 */
enum class TextTrackType(val type: String) {
    NONE(""),
    SRT("srt"),
    TTML("ttml"),
    WEBVTT("webvtt"),
    CEA608("cea608"),
    EMSG("emsg"),
    ID3("id3"),
    DATERANGE("daterange"),
    TIMECODE("timecode");

    companion object {
        /** The type of the given name; an unknown name is NONE. */
        @JvmStatic
        fun from(type: String?): TextTrackType = entries.firstOrNull { it.type.equals(type, ignoreCase = true) } ?: NONE
    }
}
