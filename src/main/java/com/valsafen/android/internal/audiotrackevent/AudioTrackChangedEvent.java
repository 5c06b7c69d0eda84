/*
 * Carries the audio track that changed. getTrack returns the track that was given to the
 * constructor, and toString builds its text through that getter.
 */
package com.valsafen.android.internal.audiotrackevent;

import com.valsafen.android.api.event.track.mediatrack.audio.ChangeEvent;
import com.valsafen.android.api.event.track.mediatrack.audio.AudioTrackEventTypes;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.text.TextAppender;
import com.valsafen.android.internal.event.BaseTrackEvent;

import java.util.Date;

/**
 * Audio track change event. Its type is always AudioTrackEventTypes.CHANGE, so callers pass only
 * the date and the track.
 */
public class AudioTrackChangedEvent extends BaseTrackEvent<ChangeEvent> implements ChangeEvent {
    /**
     * The field is final and set once in the constructor. The event keeps a reference to the track
     * and does not make a copy.
     */
    private final MediaTrack<AudioQuality> track;

    public AudioTrackChangedEvent(Date date, MediaTrack<AudioQuality> track) {
        super(AudioTrackEventTypes.CHANGE, date);
        this.track = track;
    }

    @Override
    public MediaTrack<AudioQuality> getTrack() {
        return track;
    }

    @Override
    public String toString() {
        // Reads the track through getTrack rather than the field, so a subclass that overrides
        // getTrack changes this text too. The track's own toString follows track=.
        return TextAppender.append(new StringBuilder("audio.ChangeEvent{track=")
                .append(getTrack()),
                super.toString(), " }");
    }
}
