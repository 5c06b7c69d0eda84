/*
 * Turns an exception into a CachingTaskError with the cache-source error code, and sends it to the
 * listener's onError when run is called.
 */
package com.valsafen.android.internal.cache.media3

import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.core.cache.SourceCacher

internal class DownloadErrorNotifier(
  private val listener: SourceCacher.EventsListener,
  private val finalException: Exception,
) {
  /**
   * A null exception message is replaced by a fixed text, and the exception itself is passed along
   * as well.
   */
  fun run() = listener.onError(
    CachingTaskError(
      ErrorCode.CACHE_SOURCE_ERROR,
      finalException.message ?: "An error occurred while caching.", finalException
    )
  )
}
