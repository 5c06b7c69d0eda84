package com.valsafen.android.api.event.player;

/**
 * The player loaded more of the media.
 */
public interface ProgressEvent extends PlayerEvent<ProgressEvent> {
    double getCurrentTime();
}
