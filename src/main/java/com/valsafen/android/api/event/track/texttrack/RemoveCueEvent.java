/*
 * Event interface carrying the removed cue and the text track it was taken from.
 */
package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * A cue was removed from the track.
 */
public interface RemoveCueEvent extends Event<RemoveCueEvent> {
    TextTrackCue getCue();
    TextTrack getTrack();
}
