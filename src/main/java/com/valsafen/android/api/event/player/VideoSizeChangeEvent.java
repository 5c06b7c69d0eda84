package com.valsafen.android.api.event.player;

/**
 * The size of the video changed.
 */
public interface VideoSizeChangeEvent extends PlayerEvent<VideoSizeChangeEvent> {
    double getCurrentTime();
    int getWidth();
    int getHeight();
}
