/*
 * Every getter returns a constant zero, and getBufferedSegments builds a new
 * ReadonlyBufferedSegments(0, 0) on each call, so callers always see nothing loaded, decoded or
 * dropped.
 */
package com.valsafen.android.internal.metrics

import com.valsafen.android.api.metrics.BufferedSegments
import com.valsafen.android.api.metrics.Metrics

/**
 * Metrics of players that load and decode nothing.
 */
internal class DefaultMetrics : Metrics {
    override fun getBufferedSegments(): BufferedSegments = ReadonlyBufferedSegments(0, 0)

    override fun getCorruptedVideoFrames(): Long = 0

    override fun getCurrentBandwidthEstimate(): Double = 0.0

    override fun getDroppedVideoFrames(): Long = 0

    override fun getTotalBytesLoaded(): Long = 0

    override fun getTotalVideoFrames(): Long = 0
}
