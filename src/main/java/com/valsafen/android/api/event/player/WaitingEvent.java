package com.valsafen.android.api.event.player;

/**
 * Playback stopped at the current time because the next frame is not available yet.
 */
public interface WaitingEvent extends PlayerEvent<WaitingEvent> {
    double getCurrentTime();
}
