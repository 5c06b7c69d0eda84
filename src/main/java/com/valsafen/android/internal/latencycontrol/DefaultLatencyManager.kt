package com.valsafen.android.internal.latencycontrol

import com.valsafen.android.api.latency.LatencyConfiguration
import com.valsafen.android.api.latency.LatencyManager

/**
 * Latency manager of players that do not control live latency: it keeps the enabled flag it is
 * given and measures nothing.
 */
internal class DefaultLatencyManager : LatencyManager {
    override var isEnabled: Boolean = false
    override val currentLatencyConfiguration: LatencyConfiguration? = null
    override val currentLatency: Double? = null
    override val isMonitoringLivePlayback: Boolean = false
}
