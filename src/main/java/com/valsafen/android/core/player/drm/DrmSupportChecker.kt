package com.valsafen.android.core.player.drm

import android.media.MediaDrm
import android.util.Log
import com.valsafen.android.internal.flow.LoggerImpl
import java.util.HashMap
import java.util.UUID

/**
 * Checker to verify whether a device supports a certain encryption scheme or key system.
 */
class DrmSupportChecker {
  /**
   * Cached answers per UUID; PlayReady never reaches this map.
   */
  private val supportedUuids = HashMap<UUID, Boolean>()

  /** Whether the encryption scheme is supported. */
  fun supportsEncryptionScheme(encryptionScheme: String?): Boolean {
    return when (encryptionScheme) {
      null -> false
      "cenc", "cbcs" -> true
      else -> false
    }
  }

  /** Whether the key system is supported. PlayReady is always reported as unsupported. */
  fun supportsKeySystem(rawUuid: String, mimeType: String): Boolean {
    // A malformed string throws IllegalArgumentException.
    val uuid = UUID.fromString(rawUuid)
    if (uuid == playReadyUuid) {
      return false
    }
    // Keyed by UUID only, so the first mime type's answer is reused for later mime types, and
    // logging happens once per UUID.
    return supportedUuids.getOrPut(uuid) {
      val supported = MediaDrm.isCryptoSchemeSupported(uuid, mimeType)
      if (LoggerImpl.isTagEnabled(TAG)) {
        val message = "uuid: $uuid mime: $mimeType support: $supported"
        Log.i(TAG, message)
        LoggerImpl.dispatchLog(Log.INFO, TAG, message)
      }
      supported
    }
  }
}
