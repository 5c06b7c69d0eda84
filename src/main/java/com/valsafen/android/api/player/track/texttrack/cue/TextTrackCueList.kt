package com.valsafen.android.api.player.track.texttrack.cue

/**
 * A list of cues.
 */
interface TextTrackCueList : Iterable<TextTrackCue> {
    fun getItem(index: Int): TextTrackCue

    fun length(): Int
}
