/*
 * Lazily builds one shared latency configuration with offset thresholds in seconds and playback
 * rate bounds, created on first access.
 */
package com.valsafen.android.internal.latencycontrol

import com.valsafen.android.api.latency.LatencyConfiguration

internal val DEFAULT_HESP_LATENCY_CONFIGURATION by lazy {
  LatencyConfiguration.Builder()
    .setMinimumOffset(0.75)
    .setTargetOffset(1.0)
    .setMaximumOffset(1.25)
    .setForceSeekOffset(4.0)
    .setMinimumPlaybackRate(0.92)
    .setMaximumPlaybackRate(1.08)
    .build()
}
