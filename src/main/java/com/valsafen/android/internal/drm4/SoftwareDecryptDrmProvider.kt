/*
 * Acquires platform `MediaDrm` through Media3's default provider, optionally pinning Widevine to
 * software decryption per key-system configuration.
 */
package com.valsafen.android.internal.drm4

import androidx.media3.common.C
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import com.valsafen.android.api.source.drm.KeySystemConfiguration
import java.util.UUID

class SoftwareDecryptDrmProvider(
  private val keySystemConfiguration: KeySystemConfiguration?
) : ExoMediaDrm.Provider {
  override fun acquireExoMediaDrm(uuid: UUID): ExoMediaDrm {
    val mediaDrm = FrameworkMediaDrm.DEFAULT_PROVIDER.acquireExoMediaDrm(uuid)
    if (uuid == C.WIDEVINE_UUID) {
      val cfg = keySystemConfiguration
      // The security level is a Widevine-specific property and must be set before any session is
      // opened, which holds because the instance is fresh. Other schemes and a null configuration
      // leave the default level unchanged.
      if (null != cfg && cfg.forceSoftwareDecrypt) {
        mediaDrm.setPropertyString("securityLevel", "L3")
      }
    }
    return mediaDrm
  }
}
