package com.valsafen.android.api.event.player;

/**
 * The metadata of the media were loaded.
 */
public interface LoadedMetadataEvent extends PlayerEvent<LoadedMetadataEvent> {
    double getCurrentTime();
}
