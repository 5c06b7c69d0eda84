/*
 * Notifies the listener that offline license creation finished whenever run is called.
 */
package com.valsafen.android.internal.cache.media3

import com.valsafen.android.core.cache.SourceCacher

internal class LicenseCreationFinishNotifier(
  private val listener: SourceCacher.EventsListener,
) {
  fun run() = listener.onFinishOfflineLicenseCreation()
}
