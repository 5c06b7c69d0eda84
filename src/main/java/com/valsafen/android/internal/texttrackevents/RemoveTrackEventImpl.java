/*
 * Text-track list event for a removed track: the TrackEvent base stores the event type, timestamp
 * and TextTrack, and this class only overrides toString.
 */
package com.valsafen.android.internal.texttrackevents;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.list.RemoveTrackEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.internal.trackevent.TrackEvent;

import java.util.Date;

public class RemoveTrackEventImpl extends TrackEvent<RemoveTrackEvent, TextTrack> implements RemoveTrackEvent {

    public RemoveTrackEventImpl(EventType<RemoveTrackEvent> type, Date timeStamp, TextTrack track) {
        super(type, timeStamp, track);
    }

    @Override
    public String toString() {
        // Prefixes the base description with the event's qualified name so a removal can be told
        // apart from an add in logs.
        return "texttrack.list.RemoveTrackEvent{ " + super.toString() + " }";
    }
}
