/*
 * Exposes the player's audio or video tracks as an indexed, iterable list whose tracks all share
 * the quality type Q, and dispatches track list events.
 */
package com.valsafen.android.api.player.track.mediatrack

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.mediatrack.quality.Quality

/**
 * The audio or video tracks of the player.
 */
interface MediaTrackList<Q : Quality> : Iterable<MediaTrack<Q>>, EventDispatcher<TrackListEvent<*, *>> {
    fun getItem(index: Int): MediaTrack<Q>

    fun length(): Int
}
