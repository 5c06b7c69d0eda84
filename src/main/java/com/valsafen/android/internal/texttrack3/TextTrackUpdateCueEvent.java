/*
 * Event for an updated cue on a text track. It holds the track and the cue as passed, with type
 * and timestamp kept by BaseTrackEvent.
 */
package com.valsafen.android.internal.texttrack3;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.UpdateCueEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.internal.event.BaseTrackEvent;

import java.util.Date;

public class TextTrackUpdateCueEvent extends BaseTrackEvent<UpdateCueEvent> implements UpdateCueEvent {

    private final TextTrack track;
    private final TextTrackCue cue;

    public TextTrackUpdateCueEvent(EventType<UpdateCueEvent> type, Date timeStamp, TextTrack track, TextTrackCue cue) {
        super(type, timeStamp);
        this.track = track;
        this.cue = cue;
    }

    @Override
    public TextTrackCue getCue() {
        return cue;
    }

    @Override
    public TextTrack getTrack() {
        return track;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("texttrack.UpdateCueEvent{");
        // Prints the updated cue but not its track, followed directly by the base text and then "
        // }".
        builder.append("cue=").append(cue);
        builder.append(super.toString());
        builder.append(" }");
        return builder.toString();
    }
}
