package com.valsafen.android.api.event.player;

/**
 * A seek started at the current time.
 */
public interface SeekingEvent extends PlayerEvent<SeekingEvent> {
    double getCurrentTime();
}
