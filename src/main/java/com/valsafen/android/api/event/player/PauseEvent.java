package com.valsafen.android.api.event.player;

/**
 * The player paused at the current time.
 */
public interface PauseEvent extends PlayerEvent<PauseEvent> {
    double getCurrentTime();
}
