package com.valsafen.android.api.latency

/**
 * The latency control of live playback: whether it is on, the configuration in use and the
 * latency it measures.
 */
interface LatencyManager {
    var isEnabled: Boolean
    val currentLatencyConfiguration: LatencyConfiguration?
    val currentLatency: Double?
    val isMonitoringLivePlayback: Boolean
}
