/*
 * Chooses live playback speed for an ExoPlayer by acting as its LivePlaybackSpeedControl, and
 * reports latency state through LatencyManager. setLatencyConfiguration picks the mode: a null
 * configuration disables control, a HESP source type uses the configuration's own offset
 * thresholds and rates, and any other source delegates to an internal
 * DefaultLivePlaybackSpeedControl. In every enabled mode, an offset beyond forceSeekOffset
 * notifies listeners and seeks to the live edge on the main thread. setPlayer must run before
 * currentLatency is read or a force seek fires.
 */
package com.valsafen.android.internal.latencycontrol

import kotlinx.coroutines.Dispatchers
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LivePlaybackSpeedControl
import com.valsafen.android.api.latency.LatencyConfiguration
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.latency.Media3LatencyManagerEventListener
import kotlin.time.Duration.Companion.microseconds
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class LiveLatencyManager : LatencyManager, LivePlaybackSpeedControl {
  private var latencyConfiguration: LatencyConfiguration? = null
  override var isEnabled = false
  private var isHesp = false
  private lateinit var player: ExoPlayer
  /**
   * Set while a force seek is pending, so later speed queries return 1 and schedule no second
   * seek. It is cleared in the coroutine after seekToDefaultPosition is called.
   */
  private var seekingToLive = false
  private val scope = CoroutineScope(Dispatchers.Main)

  private val listeners = ArrayList<Media3LatencyManagerEventListener>()

  /**
   * Handles speed, target offset and rebuffers for sources other than HESP. Its target override is
   * cleared whenever a new configuration is set.
   */
  private val playbackSpeedControl =
    DefaultLivePlaybackSpeedControl.Builder().build()

  fun addEventListener(listener: Media3LatencyManagerEventListener) {
    listeners.add(listener)
  }

  fun destroy() {
    scope.cancel()
  }

  override var currentLatencyConfiguration: LatencyConfiguration? = null
    private set

  override fun getAdjustedPlaybackSpeed(liveOffsetUs: Long, targetLiveOffsetUs: Long): Float {
    if (!isEnabled) return 1f

    if (seekingToLive) return 1f

    // Handle forceSeekOffset: if live offset exceeds this threshold, seek directly to live edge
    val forceSeekOffset = latencyConfiguration?.forceSeekOffset?.seconds

    // Example: with forceSeekOffset 4.0 and liveOffsetUs 5_000_000, 5 s exceeds 4 s, so listeners
    // are told and a seek is queued.
    if (forceSeekOffset != null && liveOffsetUs.microseconds > forceSeekOffset) {
      seekingToLive = true
      for (listener in listeners) {
        listener.onLatencyRecoverySeek()
      }
      // Dispatched to the main thread, so the seek runs after this call returns rather than
      // inline.
      scope.launch {
        player.seekToDefaultPosition()
        seekingToLive = false
      }
      return 1f
    }

    if (!isHesp) return playbackSpeedControl.getAdjustedPlaybackSpeed(liveOffsetUs, targetLiveOffsetUs)

    val latencyConfig = latencyConfiguration ?: return 1f

    // With bounds 0.75 and 1.25 and rates 0.92 and 1.08, an offset of 1.5 s gives 1.08, 0.5 s
    // gives 0.92 and 1.0 s gives 1. targetLiveOffsetUs is not used on this path.
    val speed = when {
      // If actual offset > maximumOffset, target a higher playback rate
      liveOffsetUs.microseconds > (latencyConfig.maximumOffset.seconds) -> {
        latencyConfig.maximumPlaybackRate.toFloat()
      }
      // If actual offset < minimumOffset, target a lower playback rate
      liveOffsetUs.microseconds < (latencyConfig.minimumOffset.seconds) -> {
        latencyConfig.minimumPlaybackRate.toFloat()
      }
      // If actual offset is between min and max, go back to normal playback rate
      else -> 1f
    }
    return speed
  }

  override val currentLatency: Double?
    get() {
      val liveOffset = player.currentLiveOffset
      // Reports the larger of the live offset and the buffered duration, both converted from
      // milliseconds to seconds, so 2000 ms and 3000 ms give 3.0. It returns null when the player
      // has no live offset.
      return if (liveOffset != C.TIME_UNSET) {
        val mediaLatency = liveOffset.milliseconds.toDouble(DurationUnit.SECONDS)
        val windowLatency = player.totalBufferedDuration.milliseconds.toDouble(DurationUnit.SECONDS)
        maxOf(mediaLatency, windowLatency)
      } else null
    }

  override fun getTargetLiveOffsetUs(): Long {
    return playbackSpeedControl.getTargetLiveOffsetUs()
  }

  override val isMonitoringLivePlayback: Boolean
    get() = isEnabled && latencyConfiguration != null

  override fun notifyRebuffer() {
    if (!isEnabled) return
    if (!isHesp) {
      // HESP playback uses its own rate logic, so rebuffers are only forwarded to the default speed control.
      playbackSpeedControl.notifyRebuffer()
    }
  }

  fun removeEventListener(listener: Media3LatencyManagerEventListener) {
    listeners.remove(listener)
  }

  fun setLatencyConfiguration(sourceType: SourceType, latencyConfiguration: LatencyConfiguration?) {
    this.latencyConfiguration = latencyConfiguration
    this.currentLatencyConfiguration = latencyConfiguration
    this.isHesp = sourceType == SourceType.HESP
    // Control is enabled only when a configuration is given, and null also makes
    // isMonitoringLivePlayback false.
    this.isEnabled = (latencyConfiguration != null)
    this.playbackSpeedControl.setTargetLiveOffsetOverrideUs(C.TIME_UNSET)
  }

  override fun setLiveConfiguration(liveConfiguration: MediaItem.LiveConfiguration) {
    playbackSpeedControl.setLiveConfiguration(liveConfiguration)

    // Merges the media item's live settings over the configuration from setLatencyConfiguration.
    // Fields the media item leaves unset are not overridden.
    val builder = latencyConfiguration?.buildUpon() ?: LatencyConfiguration.Builder()
    if (liveConfiguration.targetOffsetMs != C.TIME_UNSET) {
      builder.setTargetOffset(liveConfiguration.targetOffsetMs.milliseconds.toDouble(DurationUnit.SECONDS))
    }
    if (liveConfiguration.minOffsetMs != C.TIME_UNSET) {
      builder.setMinimumOffset(liveConfiguration.minOffsetMs.milliseconds.toDouble(DurationUnit.SECONDS))
    }
    if (liveConfiguration.maxOffsetMs != C.TIME_UNSET) {
      builder.setMaximumOffset(liveConfiguration.maxOffsetMs.milliseconds.toDouble(DurationUnit.SECONDS))
    }
    if (liveConfiguration.minPlaybackSpeed != C.RATE_UNSET) {
      builder.setMinimumPlaybackRate(liveConfiguration.minPlaybackSpeed.toDouble())
    }
    if (liveConfiguration.maxPlaybackSpeed != C.RATE_UNSET) {
      builder.setMaximumPlaybackRate(liveConfiguration.maxPlaybackSpeed.toDouble())
    }

    // Only the reported configuration changes here; getAdjustedPlaybackSpeed still reads
    // latencyConfiguration.
    currentLatencyConfiguration = builder.build()
  }

  fun setPlayer(player: ExoPlayer) {
    this.player = player
  }

  override fun setTargetLiveOffsetOverrideUs(targetLiveOffsetOverrideUs: Long) {
    playbackSpeedControl.setTargetLiveOffsetOverrideUs(targetLiveOffsetOverrideUs)
  }
}
