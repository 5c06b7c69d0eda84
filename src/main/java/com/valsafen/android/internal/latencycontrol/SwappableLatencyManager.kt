/*
 * Forwards each of its properties to whichever LatencyManager is current, so callers can keep one
 * object while the underlying manager is replaced. Swapping carries the enabled flag over to the
 * new manager, and swapping to the same instance does nothing.
 */
package com.valsafen.android.internal.latencycontrol

import com.valsafen.android.api.latency.LatencyConfiguration
import com.valsafen.android.api.latency.LatencyManager

internal class SwappableLatencyManager(context: LatencyManager) : LatencyManager {
  private var currentContext: LatencyManager = context

  fun getCurrentContext(): LatencyManager = currentContext

  override val currentLatency: Double? get() = currentContext.currentLatency

  override val currentLatencyConfiguration: LatencyConfiguration? get() = currentContext.currentLatencyConfiguration

  override var isEnabled: Boolean
    get() = currentContext.isEnabled
    set(value) {
      currentContext.isEnabled = value
    }

  override val isMonitoringLivePlayback: Boolean get() = currentContext.isMonitoringLivePlayback

  fun setCurrentContext(newContext: LatencyManager) {
    if (newContext === currentContext) return
    // The flag is read before the reference is replaced, and the old manager's own isEnabled is
    // left unchanged.
    val wasEnabled = currentContext.isEnabled
    currentContext = newContext
    newContext.isEnabled = wasEnabled
  }
}
