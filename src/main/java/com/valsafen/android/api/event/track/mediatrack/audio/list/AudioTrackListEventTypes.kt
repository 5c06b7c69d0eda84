package com.valsafen.android.api.event.track.mediatrack.audio.list

import com.valsafen.android.api.event.EventType

/**
 * The types of the events of a track list.
 */
object AudioTrackListEventTypes {
    @JvmField val ADDTRACK: EventType<AddTrackEvent> = EventType { "addtrack" }
    @JvmField val REMOVETRACK: EventType<RemoveTrackEvent> = EventType { "removetrack" }
    @JvmField val TRACKLISTCHANGE: EventType<TrackListChangeEvent> = EventType { "tracklistchange" }
}
