package com.valsafen.android.api.event.player;

/**
 * The frame at the current time was loaded.
 */
public interface LoadedDataEvent extends PlayerEvent<LoadedDataEvent> {
    double getCurrentTime();
}
