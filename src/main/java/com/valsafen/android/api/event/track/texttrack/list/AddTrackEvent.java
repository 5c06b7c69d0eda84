package com.valsafen.android.api.event.track.texttrack.list;

import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;

/**
 * A track was added to the list.
 */
public interface AddTrackEvent extends TrackListEvent<AddTrackEvent, TextTrack> {
}
