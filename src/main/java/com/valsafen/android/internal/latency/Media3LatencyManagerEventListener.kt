package com.valsafen.android.internal.latency

/**
 * Told by the live latency manager when it seeks to recover the target latency.
 */
abstract class Media3LatencyManagerEventListener {
    open fun onLatencyRecoverySeek() {}
}
