package com.valsafen.android.api.event.player;

/**
 * The player can resume playback at the current time.
 */
public interface CanPlayEvent extends PlayerEvent<CanPlayEvent> {
    double getCurrentTime();
}
