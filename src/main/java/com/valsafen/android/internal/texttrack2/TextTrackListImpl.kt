/*
 * Ties the generic track list to text tracks, passing listenToTracks on unchanged. Each factory
 * override builds its event with the text-track-list event type for its case and the current time
 * from new Date().
 */
package com.valsafen.android.internal.texttrack2

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackList
import com.valsafen.android.internal.texttrackevents.AddTrackEventImpl
import com.valsafen.android.internal.texttrackevents.RemoveTrackEventImpl
import com.valsafen.android.internal.texttrackevents.TrackListChangeEventImpl
import com.valsafen.android.internal.tracks.TrackListImpl
import java.util.Date

/**
 * The text tracks of a player.
 */
open class TextTrackListImpl(listenToTracks: Boolean = true) :
    TrackListImpl<TextTrack>(listenToTracks), TextTrackList {

    /**
     * The change event type comes from the per-track text events, not from the list events.
     */
    override val trackChangeType: EventType<*> = TextTrackEventTypes.CHANGE

    /**
     * Each call makes a new event stamped with the time of the call.
     */
    override fun addTrackEvent(track: TextTrack): TrackListEvent<*, *> =
        AddTrackEventImpl(TextTrackListEventTypes.ADDTRACK, Date(), track)

    override fun removeTrackEvent(track: TextTrack): TrackListEvent<*, *> =
        RemoveTrackEventImpl(TextTrackListEventTypes.REMOVETRACK, Date(), track)

    override fun trackListChangeEvent(track: TextTrack): TrackListEvent<*, *> =
        TrackListChangeEventImpl(TextTrackListEventTypes.TRACKLISTCHANGE, Date(), track)
}
