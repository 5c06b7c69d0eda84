/*
 * Exposes frame and byte counters as longs, a bandwidth estimate as a double, and buffered segment
 * counts.
 */
package com.valsafen.android.api.metrics;

/**
 * Playback metrics of a player.
 */
public interface Metrics {
    BufferedSegments getBufferedSegments();

    long getCorruptedVideoFrames();

    double getCurrentBandwidthEstimate();

    long getDroppedVideoFrames();

    long getTotalBytesLoaded();

    long getTotalVideoFrames();
}
