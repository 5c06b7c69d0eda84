/*
 * Implements Metrics by reading each value from a MetricsBridge on every call. Buffered segments
 * are copied into a ReadonlyBufferedSegments, so callers get a snapshot rather than the bridge's
 * own object.
 */
package com.valsafen.android.internal.metrics

import com.valsafen.android.api.metrics.BufferedSegments
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.core.player.metrics.MetricsBridge

class MetricsBridgeAdapter(private val metricsBridge: MetricsBridge): Metrics {
	override fun getBufferedSegments(): BufferedSegments = metricsBridge.bufferedSegments.toReadonly()
	override fun getCorruptedVideoFrames(): Long = metricsBridge.corruptedVideoFrames
	override fun getCurrentBandwidthEstimate(): Double = metricsBridge.currentBandwidthEstimate
	override fun getDroppedVideoFrames(): Long = metricsBridge.droppedVideoFrames
	override fun getTotalBytesLoaded(): Long = metricsBridge.totalBytesLoaded
	override fun getTotalVideoFrames(): Long = metricsBridge.totalVideoFrames
}
