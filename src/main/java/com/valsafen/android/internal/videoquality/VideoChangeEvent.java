/*
 * Event signalling a change on a video track. It fixes the event type to
 * VideoTrackEventTypes.CHANGE, keeps the track and passes the date to BaseTrackEvent.
 */
package com.valsafen.android.internal.videoquality;

import com.valsafen.android.api.event.track.mediatrack.video.ChangeEvent;
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.text.TextAppender;
import com.valsafen.android.internal.event.BaseTrackEvent;

import java.util.Date;

public class VideoChangeEvent extends BaseTrackEvent<ChangeEvent> implements ChangeEvent {
    private final MediaTrack<VideoQuality> track;

    public VideoChangeEvent(Date date, MediaTrack<VideoQuality> track) {
        super(VideoTrackEventTypes.CHANGE, date);
        this.track = track;
    }

    @Override
    public MediaTrack<VideoQuality> getTrack() {
        return track;
    }

    @Override
    public String toString() {
        // Hands TextAppender.append three things: a builder holding the class label and the track,
        // the base class's own text, and the closing " }".
        return TextAppender.append(new StringBuilder("video.ChangeEvent{track=")
                .append(getTrack()),
                super.toString(), " }");
    }
}
