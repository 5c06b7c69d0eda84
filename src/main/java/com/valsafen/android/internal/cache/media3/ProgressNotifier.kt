/*
 * Sends a progress event to the listener whenever run is called.
 */
package com.valsafen.android.internal.cache.media3

import com.valsafen.android.core.cache.SourceCacher

internal class ProgressNotifier(
  private val listener: SourceCacher.EventsListener,
) {
  fun run() = listener.onProgress()
}
