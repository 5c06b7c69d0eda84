/*
 * Audio track list event that hands its type, timestamp and affected audio track to the shared
 * TrackEvent base and adds only a labelled text form.
 */
package com.valsafen.android.internal.audiotracklist;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.audio.list.AddTrackEvent;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.text.TextAppender;
import com.valsafen.android.internal.trackevent.TrackEvent;

import java.util.Date;

public class AddTrackEventImpl extends TrackEvent<AddTrackEvent, MediaTrack<AudioQuality>> implements AddTrackEvent {
    public AddTrackEventImpl(EventType<AddTrackEvent> type, Date timeStamp, MediaTrack<AudioQuality> nativeTarget) {
        super(type, timeStamp, nativeTarget);
    }

    @Override
    public String toString() {
        // Wraps the base class text in an "audio.list.AddTrackEvent{ ... }" label, so log output
        // tells this event apart from its remove and change siblings.
        return TextAppender.append(new StringBuilder("audio.list.AddTrackEvent{ "), super.toString(), " }");
    }
}
