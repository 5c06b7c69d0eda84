/*
 * Event reporting a change in the video track list, tied to one MediaTrack of VideoQuality. The
 * track, type and timestamp are all stored by the generic TrackEvent.
 */
package com.valsafen.android.internal.videotrack;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.video.list.TrackListChangeEvent;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.trackevent.TrackEvent;

import java.util.Date;

public class VideoTrackListChangeEvent extends TrackEvent<TrackListChangeEvent, MediaTrack<VideoQuality>> implements TrackListChangeEvent {

    public VideoTrackListChangeEvent(EventType<TrackListChangeEvent> type, Date timeStamp, MediaTrack<VideoQuality> mediaTrack) {
        super(type, timeStamp, mediaTrack);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Wraps the TrackEvent text as "video.list.TrackListChangeEvent{ " + base text + " }", so
        // all field formatting comes from the base class.
        builder.append("video.list.TrackListChangeEvent{ ");
        builder.append(super.toString());
        builder.append(" }");
        return builder.toString();
    }
}
