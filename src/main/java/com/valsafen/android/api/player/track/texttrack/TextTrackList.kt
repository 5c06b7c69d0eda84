/*
 * Gives indexed and iterable access to the player's text tracks, and dispatches track list events
 * to its listeners.
 */
package com.valsafen.android.api.player.track.texttrack

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.track.tracklist.TrackListEvent

/**
 * The text tracks of the player.
 */
interface TextTrackList : Iterable<TextTrack>, EventDispatcher<TrackListEvent<*, *>> {
    fun getItem(index: Int): TextTrack

    fun length(): Int
}
