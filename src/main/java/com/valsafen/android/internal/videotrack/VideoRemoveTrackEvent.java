/*
 * Event announcing that a video MediaTrack was removed from the track list. The track, type and
 * timestamp are all handed to the generic TrackEvent, and this class only adds its label.
 */
package com.valsafen.android.internal.videotrack;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.video.list.RemoveTrackEvent;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.trackevent.TrackEvent;

import java.util.Date;

public class VideoRemoveTrackEvent extends TrackEvent<RemoveTrackEvent, MediaTrack<VideoQuality>> implements RemoveTrackEvent {

    public VideoRemoveTrackEvent(EventType<RemoveTrackEvent> type, Date timeStamp, MediaTrack<VideoQuality> mediaTrack) {
        super(type, timeStamp, mediaTrack);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Wraps the TrackEvent text as "video.list.RemoveTrackEvent{ " + base text + " }", so all
        // field formatting comes from the base class.
        builder.append("video.list.RemoveTrackEvent{ ");
        builder.append(super.toString());
        builder.append(" }");
        return builder.toString();
    }
}
