package com.valsafen.android.api.player.theolive

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import kotlinx.coroutines.Deferred

interface TheoLive : EventDispatcher<TheoLiveEvent<*>> {

  /**
   * Go to live position
   */
  fun goLive()

  /**
   * The auth token to use
   */
  var authToken: String?

  /**
   * Preloading runs asynchronously; await the returned Deferred to know when it has finished.
   */
  fun preloadChannels(channelIds: List<String>): Deferred<Map<String, Any>>
}
