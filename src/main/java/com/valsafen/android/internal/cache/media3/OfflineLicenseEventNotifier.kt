/*
 * Reports an offline license event without an error: run passes the key IDs, a null error and the
 * renewal flag to the listener.
 */
package com.valsafen.android.internal.cache.media3

import com.valsafen.android.core.cache.SourceCacher
import java.util.UUID

internal class OfflineLicenseEventNotifier(
  private val listener: SourceCacher.EventsListener,
  private val keyIds: List<UUID>,
  private val isLicenseRenewal: Boolean,
) {
  fun run() = listener.onOfflineLicenseEvent(keyIds, null, isLicenseRenewal)
}
