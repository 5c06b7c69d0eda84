package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.texttrack.TextTrack;

/**
 * The active cues of the track changed.
 */
public interface CueChangeEvent extends Event<CueChangeEvent> {
    TextTrack getTextTrack();
}
