package com.valsafen.android.api.event.player;

/**
 * The volume or the muted state changed.
 */
public interface VolumeChangeEvent extends PlayerEvent<VolumeChangeEvent> {
    double getCurrentTime();
    double getVolume();
}
