/*
 * Event interface carrying the new playback rate together with the current time.
 */
package com.valsafen.android.api.event.player;

/**
 * The playback rate changed.
 */
public interface PlaybackRateChangeEvent extends PlayerEvent<PlaybackRateChangeEvent> {
    double getCurrentTime();
    double getPlaybackRate();
}
