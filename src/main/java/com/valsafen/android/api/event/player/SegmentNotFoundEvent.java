package com.valsafen.android.api.event.player;

/**
 * A segment of the media could not be loaded.
 */
public interface SegmentNotFoundEvent extends PlayerEvent<SegmentNotFoundEvent> {
    double getSegmentEndTime();
    String getSegmentUrl();
    int getReason();
}
