package com.valsafen.android.api.player.track.texttrack

/**
 * The kind of a text track, with the name it has in a track's kind.
 */
enum class TextTrackKind(val type: String) {
    SUBTITLES("subtitles"),
    CAPTIONS("captions"),
    DESCRIPTIONS("descriptions"),
    METADATA("metadata"),
}
