package com.valsafen.android.api.event.track.texttrack.texttrackcue;

/**
 * The cue changed.
 */
public interface UpdateEvent extends TextTrackCueEvent<UpdateEvent> {
}
