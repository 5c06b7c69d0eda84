/*
 * Event interface carrying the cue that was added and the text track it was added to.
 */
package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * A cue was added to the track.
 */
public interface AddCueEvent extends Event<AddCueEvent> {
    TextTrackCue getCue();
    TextTrack getTrack();
}
