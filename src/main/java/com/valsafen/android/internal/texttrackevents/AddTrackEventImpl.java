/*
 * Text-track list event for an added track: the TrackEvent base holds the event type, timestamp
 * and TextTrack, and only toString is customised here.
 */
package com.valsafen.android.internal.texttrackevents;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.list.AddTrackEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.internal.trackevent.TrackEvent;

import java.util.Date;

public class AddTrackEventImpl extends TrackEvent<AddTrackEvent, TextTrack> implements AddTrackEvent {

    public AddTrackEventImpl(EventType<AddTrackEvent> type, Date timeStamp, TextTrack track) {
        super(type, timeStamp, track);
    }

    @Override
    public String toString() {
        // Wraps the base class's text in the event's qualified name so log output shows which list
        // event it is.
        return "texttrack.list.AddTrackEvent{ " + super.toString() + " }";
    }
}
