package com.valsafen.android.api.event.track.texttrack.texttrackcue;

/**
 * The cue became active.
 */
public interface EnterEvent extends TextTrackCueEvent<EnterEvent> {
}
