/*
 * Calls the listener's onFinishOfflineLicenseCreation each time run is called.
 */
package com.valsafen.android.internal.cache.media3

import com.valsafen.android.core.cache.SourceCacher

internal class LicenseCreationDoneNotifier(
  private val listener: SourceCacher.EventsListener,
) {
  fun run() = listener.onFinishOfflineLicenseCreation()
}
