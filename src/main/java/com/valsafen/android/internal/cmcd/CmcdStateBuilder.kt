/*
 * Keeps running averages of buffer length, target buffer, latency and bandwidth for one CMCD
 * playback state, and turns them into a CMCDState. The constructor records the active track ids
 * and start time. Each updateMeasurement call folds in a new player sample. build adds the elapsed
 * time, and the averages once a sample exists. cloneAndReset starts a fresh builder with the same
 * state type, reason and player.
 */
package com.valsafen.android.internal.cmcd

import com.valsafen.android.internal.player.ContentPlayer

class CmcdStateBuilder(
  var cmcdStateType: CmcdStateType,
  var reason: String? = null,
  var error: String? = null,
  var player: ContentPlayer
) {
  private var latency = 0.0
  private var measuredThroughput = 0.0
  private var targetBufferLength = 0.0
  private var weight = 0
  private var bufferLength: kotlin.Double? = 0.0
  private var timestamp: kotlin.Long = 0

  var videoTrackId: kotlin.String? = null
  var audioTrackId: kotlin.String? = null

  init {
    videoTrackId = player.videoTracks.firstOrNull()?.activeQuality?.id
    audioTrackId = player.audioTracks.firstOrNull { it.isEnabled }?.activeQuality?.id
    timestamp = System.currentTimeMillis()
  }

  internal fun build(): CMCDState {
    val result = CMCDState(
      playbackState = cmcdStateType.value,
      timestamp = timestamp,
      duration = System.currentTimeMillis() - timestamp,
      activeVideoTrack = videoTrackId,
      activeAudioTrack = audioTrackId,
      reason = reason,
    )
    // With no accepted sample, only state, timing, tracks and reason are reported.
    if (weight > 0) {
      result.bufferLength = bufferLength?.let { hectoRound(it) }
      result.targetBufferLength = hectoRound(targetBufferLength)
      // Averages that round to zero or below are reported as null.
      result.latency = (hectoRound(latency)).let { if (it <= 0) null else it }
      result.bandwidthEstimate = hectoRound(measuredThroughput).let { if (it <= 0) null else it }
      result.weight = weight
    }
    return result
  }

  fun cloneAndReset(): CmcdStateBuilder {
    return CmcdStateBuilder(cmcdStateType, reason, player = player)
  }

  /**
   * Incremental mean: old 10, new 20 and weight 2 give 15; updateMeasurement raises weight before
   * calling this.
   */
  fun smooth(old: kotlin.Double, new: kotlin.Double): kotlin.Double = old + (new - old) / weight

  fun updateMeasurement() {
    val latencyManager = player.latencyManager
    val mtp = player.metrics.currentBandwidthEstimate
    val latencyEstimate = latencyManager.currentLatency
    val bufferLengthNew = calculateRemainingBuffer(player)
    // Drops the sample when bandwidth is not positive or latency data is missing, so weight counts
    // only complete samples.
    if (!(mtp > 0) || latencyEstimate == null || latencyManager.currentLatencyConfiguration == null || bufferLength == null) {
      return
    }
    weight += 1
    bufferLength = smooth(bufferLength!!, bufferLengthNew)
    targetBufferLength = smooth(
      targetBufferLength,
      latencyManager.currentLatencyConfiguration!!.targetOffset * 1000,
    )
    latency = smooth(latency, latencyEstimate * 1000)
    measuredThroughput = smooth(measuredThroughput, mtp / 1000)
  }
}
