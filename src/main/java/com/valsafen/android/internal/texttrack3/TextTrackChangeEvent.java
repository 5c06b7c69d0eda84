/*
 * Event reporting a change on one text track. It keeps the track as passed and leaves type and
 * timestamp to BaseTrackEvent.
 */
package com.valsafen.android.internal.texttrack3;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.ChangeEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.internal.event.BaseTrackEvent;

import java.util.Date;

public class TextTrackChangeEvent extends BaseTrackEvent<ChangeEvent> implements ChangeEvent {

    private final TextTrack track;

    public TextTrackChangeEvent(EventType<ChangeEvent> type, Date timeStamp, TextTrack track) {
        super(type, timeStamp);
        this.track = track;
    }

    @Override
    public TextTrack getTrack() {
        return track;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The base class text follows the track with no separator, and the string closes with "
        // }".
        builder.append("texttrack.ChangeEvent{");
        builder.append("track=").append(track);
        builder.append(super.toString());
        builder.append(" }");
        return builder.toString();
    }
}
