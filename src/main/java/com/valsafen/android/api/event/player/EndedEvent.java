package com.valsafen.android.api.event.player;

/**
 * Playback reached the end of the media.
 */
public interface EndedEvent extends PlayerEvent<EndedEvent> {
    double getCurrentTime();
}
