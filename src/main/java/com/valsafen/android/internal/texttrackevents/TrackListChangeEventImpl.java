/*
 * Text-track list event signalling that the track list changed: the TrackEvent base keeps the
 * event type, timestamp and affected TextTrack, and toString is the only override.
 */
package com.valsafen.android.internal.texttrackevents;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.list.TrackListChangeEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.internal.trackevent.TrackEvent;

import java.util.Date;

public class TrackListChangeEventImpl extends TrackEvent<TrackListChangeEvent, TextTrack> implements TrackListChangeEvent {

    public TrackListChangeEventImpl(EventType<TrackListChangeEvent> type, Date timeStamp, TextTrack track) {
        super(type, timeStamp, track);
    }

    @Override
    public String toString() {
        // Wraps the base description in the qualified event name, matching the format of the add
        // and remove events.
        return "texttrack.list.TrackListChangeEvent{ " + super.toString() + " }";
    }
}
