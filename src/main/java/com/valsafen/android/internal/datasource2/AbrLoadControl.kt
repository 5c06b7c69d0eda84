/*
 * Adapts a DefaultLoadControl for the player and forwards each overridden LoadControl method to it
 * unchanged, except shouldContinueLoading. That method adds a second cap taken from abr. Loading
 * goes on only while the default control wants more data and the buffered duration is still below
 * abr's target buffer.
 */
package com.valsafen.android.internal.datasource2

import androidx.media3.common.Timeline
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator
import com.valsafen.android.api.abr.Abr
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class AbrLoadControl(private val abr: Abr) : LoadControl {
  /**
   * The minimum buffer is 50 000 ms and the maximum is Integer.MAX_VALUE, so the default control's
   * own upper limit never stops loading. The playback start and rebuffer thresholds both use
   * BUFFER_BEFORE_PLAYBACK_MS.
   */
  private val loadControl =
    DefaultLoadControl.Builder()
      .setBufferDurationsMs(
        50 * 1000,
        Integer.MAX_VALUE,
        PlaybackBufferConfig.BUFFER_BEFORE_PLAYBACK_MS,
        PlaybackBufferConfig.BUFFER_BEFORE_PLAYBACK_MS
      )
      .build()

  override fun getBackBufferDurationUs(playerId: PlayerId): Long {
    return loadControl.getBackBufferDurationUs(playerId)
  }

  override fun onPrepared(playerId: PlayerId) {
    loadControl.onPrepared(playerId)
  }

  override fun onReleased(playerId: PlayerId) {
    loadControl.onReleased(playerId)
  }

  override fun onStopped(playerId: PlayerId) {
    loadControl.onStopped(playerId)
  }

  override fun retainBackBufferFromKeyframe(playerId: PlayerId): Boolean {
    return loadControl.retainBackBufferFromKeyframe(playerId)
  }

  /**
   * The target buffer is read as seconds and converted to microseconds. For example, a target of
   * 30 gives 30 000 000 µs, so loading stops at 31 s buffered even though the 50 s minimum would
   * keep going.
   */
  override fun shouldContinueLoading(parameters: LoadControl.Parameters): Boolean {
    return loadControl.shouldContinueLoading(parameters) &&
            parameters.bufferedDurationUs < abr.getTargetBuffer().toDuration(DurationUnit.SECONDS).inWholeMicroseconds
  }

  override fun shouldStartPlayback(parameters: LoadControl.Parameters): Boolean {
    return loadControl.shouldStartPlayback(parameters)
  }

  override fun onTracksSelected(
    parameters: LoadControl.Parameters,
    trackGroups: TrackGroupArray,
    trackSelections: Array<out ExoTrackSelection?>
  ) {
    loadControl.onTracksSelected(parameters, trackGroups, trackSelections)
  }

  override fun getAllocator(): Allocator {
    return loadControl.getAllocator()
  }

  override fun shouldContinuePreloading(
    timeline: Timeline,
    mediaPeriodId: MediaSource.MediaPeriodId,
    bufferedDurationUs: Long
  ): Boolean {
    return loadControl.shouldContinuePreloading(timeline, mediaPeriodId, bufferedDurationUs)
  }

}
