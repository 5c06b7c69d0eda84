/*
 * Holds a listener and a ready-made caching error, and passes that error to the listener's onError
 * when run is called.
 */
package com.valsafen.android.internal.cache.media3

import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.core.cache.SourceCacher

internal class CachingErrorNotifier(
  private val listener: SourceCacher.EventsListener,
  private val cachingTaskError: CachingTaskError,
) {
  fun run() = listener.onError(cachingTaskError)
}
