/*
 * Collects playback metrics from an ExoPlayer by registering as both its analytics listener and
 * its video frame metadata listener when constructed. The player's callbacks update four counters,
 * and the Metrics getters read them back. reset() zeroes the counters, and destroy() unregisters
 * both listeners.
 */
package com.valsafen.android.internal.metrics

import android.media.MediaFormat
import androidx.media3.common.Format
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.valsafen.android.api.metrics.BufferedSegments
import com.valsafen.android.api.metrics.Metrics
import androidx.media3.exoplayer.video.VideoFrameMetadataListener

class ExoPlayerMetrics(private val exoplayer: ExoPlayer): Metrics, AnalyticsListener, VideoFrameMetadataListener {

	private var bitrateEstimate: Long = 0
	private var totalBytesLoaded: Long = 0
	private var totalVideoFrames: Long = 0
	private var droppedVideoFrames: Long = 0

	init {
		// Registration happens in init, so counting starts as soon as the object exists; destroy()
		// must be called to detach it from the player.
		exoplayer.addAnalyticsListener(this)
		exoplayer.setVideoFrameMetadataListener(this)
	}

	internal fun destroy() {
		exoplayer.removeAnalyticsListener(this)
		exoplayer.clearVideoFrameMetadataListener(this)
	}

	override fun onBandwidthEstimate(
		eventTime: AnalyticsListener.EventTime,
		totalLoadTimeMs: Int,
		totalBytesLoaded: Long,
		bitrateEstimate: Long
	) {
		// The bytes from each estimate are added up, but the bitrate is replaced, so after reports
		// of 100 and 200 bytes the total is 300 and only the latest bitrate is kept.
		this.totalBytesLoaded += totalBytesLoaded
		this.bitrateEstimate = bitrateEstimate
	}

	override fun onDroppedVideoFrames(
		eventTime: AnalyticsListener.EventTime,
		droppedFrames: Int,
		elapsedMs: Long
	) {
		droppedVideoFrames += droppedFrames
	}

	override fun onVideoFrameAboutToBeRendered(
		presentationTimeUs: Long,
		releaseTimeNs: Long,
		format: Format,
		mediaFormat: MediaFormat?
	) {
		// Counts one frame for each frame the player is about to render.
		totalVideoFrames++
	}

	internal fun reset() {
		this.bitrateEstimate = 0
		this.droppedVideoFrames = 0
		this.totalVideoFrames = 0
		this.totalBytesLoaded = 0
	}

	/**
	 * Buffered segments and corrupted frames are not tracked here, so these getters always return
	 * zero.
	 */
	override fun getBufferedSegments(): BufferedSegments = ReadonlyBufferedSegments(0, 0)

	override fun getCorruptedVideoFrames(): Long = 0

	override fun getCurrentBandwidthEstimate(): Double = bitrateEstimate.toDouble()

	override fun getDroppedVideoFrames(): Long = droppedVideoFrames

	override fun getTotalBytesLoaded(): Long = totalBytesLoaded

	override fun getTotalVideoFrames(): Long = totalVideoFrames
}
