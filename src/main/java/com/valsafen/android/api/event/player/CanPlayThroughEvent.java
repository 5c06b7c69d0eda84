package com.valsafen.android.api.event.player;

/**
 * The player can play to the end without stalling, as far as it can tell.
 */
public interface CanPlayThroughEvent extends PlayerEvent<CanPlayThroughEvent> {
    double getCurrentTime();
}
