/*
 * Delivers a caching task status, fixed at construction, to the listener's onStateChange when run
 * is called.
 */
package com.valsafen.android.internal.cache.media3

import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.core.cache.SourceCacher

internal class StateChangeNotifier(
  private val listener: SourceCacher.EventsListener,
  private val status: CachingTaskStatus,
) {
  fun run() = listener.onStateChange(status)
}
