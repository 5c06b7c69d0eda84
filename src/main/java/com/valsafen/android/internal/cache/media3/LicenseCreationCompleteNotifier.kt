/*
 * Signals the listener, when run is called, that offline license creation has finished.
 */
package com.valsafen.android.internal.cache.media3

import com.valsafen.android.core.cache.SourceCacher

internal class LicenseCreationCompleteNotifier(
  private val listener: SourceCacher.EventsListener,
) {
  fun run() = listener.onFinishOfflineLicenseCreation()
}
