/*
 * Read-only playback figures of the core: frame, byte and bandwidth counts plus the buffered
 * segments.
 */
package com.valsafen.android.core.player.metrics;

/**
 * Playback metrics of the core.
 */
public interface MetricsBridge {
    BufferedSegmentsBridge getBufferedSegments();

    long getCorruptedVideoFrames();

    double getCurrentBandwidthEstimate();

    long getDroppedVideoFrames();

    long getTotalBytesLoaded();

    long getTotalVideoFrames();
}
