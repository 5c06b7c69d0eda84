/*
 * Exposes a minimal HESP API over a content player and a live latency manager. It always reports
 * live, returns no manifest, and relays the manager's latency recovery seeks to registered
 * listeners. The manager subscription is made at construction, and destroy removes it and drops
 * all listeners.
 */
package com.valsafen.android.internal.hesp3

import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.hesp.HespApi.EventListener
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.internal.latency.Media3LatencyManagerEventListener
import com.valsafen.android.internal.latencycontrol.LiveLatencyManager
import org.json.JSONObject

/**
 * Limited HESP API implementation that forwards latency recovery seeks to its listeners.
 */
internal class LatencyHespApi(
  private val player: Media3ContentPlayer,
  private val latencyManager: LiveLatencyManager,
) : HespApi {

  private val listeners: ArrayList<EventListener> = ArrayList()

  override fun addEventListener(eventListener: EventListener) {
    listeners.add(eventListener)
  }

  fun destroy() {
    latencyManager.removeEventListener(latencyManagerListener)
    listeners.clear()
  }

  override fun getManifest(): JSONObject? = null

  override fun goLive() {
    player.currentTime = Double.POSITIVE_INFINITY
    listeners.forEach { it.onGoLive() }
  }

  override fun isLive(): Boolean = true

  override fun removeEventListener(eventListener: EventListener) {
    listeners.remove(eventListener)
  }

  private val latencyManagerListener = object : Media3LatencyManagerEventListener() {
    override fun onLatencyRecoverySeek() {
      for (listener in listeners) {
        listener.onLatencyRecoverySeek()
      }
    }
  }

  /**
   * Property initializers and init blocks run in declaration order, so this must come after
   * latencyManagerListener; placed earlier, it would register a null listener.
   */
  init {
    latencyManager.addEventListener(latencyManagerListener)
  }
}
