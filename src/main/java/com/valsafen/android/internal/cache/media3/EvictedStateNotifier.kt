/*
 * Tells the listener, when run is called, that the caching task's status is now EVICTED.
 */
package com.valsafen.android.internal.cache.media3

import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.core.cache.SourceCacher

internal class EvictedStateNotifier(
  private val listener: SourceCacher.EventsListener,
) {
  fun run() = listener.onStateChange(CachingTaskStatus.EVICTED)
}
