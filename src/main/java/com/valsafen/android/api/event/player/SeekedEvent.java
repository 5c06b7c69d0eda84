package com.valsafen.android.api.event.player;

/**
 * A seek ended at the current time.
 */
public interface SeekedEvent extends PlayerEvent<SeekedEvent> {
    double getCurrentTime();
}
