package com.valsafen.android.api.event.track.texttrack.list;

import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;

/**
 * A track of the list changed.
 */
public interface TrackListChangeEvent extends TrackListEvent<TrackListChangeEvent, TextTrack> {
}
