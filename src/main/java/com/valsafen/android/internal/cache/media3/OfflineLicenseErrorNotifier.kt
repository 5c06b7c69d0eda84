/*
 * Reports a failed DRM session as an offline license event that carries a content-protection
 * CachingTaskError and no key IDs.
 */
package com.valsafen.android.internal.cache.media3

import androidx.media3.exoplayer.drm.DrmSession

import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.core.cache.SourceCacher

internal class OfflineLicenseErrorNotifier(
  private val listener: SourceCacher.EventsListener,
  private val e: DrmSession.DrmSessionException,
  private val isLicenseRenewal: Boolean,
) {
  fun run() {
    // A null exception message falls back to a fixed text, and the DRM exception is passed along
    // with it.
    val error = CachingTaskError(
      ErrorCode.CACHE_CONTENT_PROTECTION_ERROR,
      e.message ?: "Error while creating offline license", e
    )

    // The key list is empty, and the renewal flag is passed through unchanged.
    listener.onOfflineLicenseEvent(emptyList(), error, isLicenseRenewal)
  }
}
