package com.valsafen.android.api.event.track.texttrack.texttrackcue;

/**
 * The cue stopped being active.
 */
public interface ExitEvent extends TextTrackCueEvent<ExitEvent> {
}
