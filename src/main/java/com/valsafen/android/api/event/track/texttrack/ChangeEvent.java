package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.texttrack.TextTrack;

/**
 * The mode of the track changed.
 */
public interface ChangeEvent extends Event<ChangeEvent> {
    TextTrack getTrack();
}
