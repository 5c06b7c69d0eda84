package com.valsafen.android.api.event.track.mediatrack.audio.list;

import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;

/**
 * A track was removed from the list.
 */
public interface RemoveTrackEvent extends TrackListEvent<RemoveTrackEvent, MediaTrack<AudioQuality>> {
}
