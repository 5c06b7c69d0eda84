/*
 * Event raised when the cues of a text track change. It carries only the track, exposed through
 * getTextTrack rather than getTrack, with type and timestamp held by BaseTrackEvent.
 */
package com.valsafen.android.internal.texttrack3;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.CueChangeEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.internal.event.BaseTrackEvent;

import java.util.Date;

public class TextTrackCueChangeEvent extends BaseTrackEvent<CueChangeEvent> implements CueChangeEvent {

    private final TextTrack track;

    public TextTrackCueChangeEvent(EventType<CueChangeEvent> type, Date timeStamp, TextTrack track) {
        super(type, timeStamp);
        this.track = track;
    }

    @Override
    public TextTrack getTextTrack() {
        return track;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Output has the form "texttrack.CueChangeEvent{track=" + track + base text + " }", with
        // no separator before the base text.
        builder.append("texttrack.CueChangeEvent{");
        builder.append("track=").append(track);
        builder.append(super.toString());
        builder.append(" }");
        return builder.toString();
    }
}
