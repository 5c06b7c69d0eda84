package com.valsafen.android.api.event.player;

/**
 * Playback started or resumed at the current time.
 */
public interface PlayingEvent extends PlayerEvent<PlayingEvent> {
    double getCurrentTime();
}
