package com.valsafen.android.api.event.player;

/**
 * The player was asked to play at the current time.
 */
public interface PlayEvent extends PlayerEvent<PlayEvent> {
    double getCurrentTime();
}
