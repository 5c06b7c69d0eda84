package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration

/**
 * Content protection through the KeyOS integration: custom data for every key system, and
 * settings per key system that take precedence over it.
 */
open class KeyOSDRMConfiguration(
    val customdata: String? = null,
    val widevine: KeyOSKeySystemConfiguration? = null,
    val playready: KeyOSKeySystemConfiguration? = null,
) : DRMConfiguration()
