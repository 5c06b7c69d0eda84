package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * A cue of the track stopped being active.
 */
public interface ExitCueEvent extends Event<ExitCueEvent> {
    TextTrackCue getCue();
    TextTrack getTrack();
}
