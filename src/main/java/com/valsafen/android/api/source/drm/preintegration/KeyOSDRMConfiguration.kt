package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId

/**
 * Content protection through the KeyOS integration: custom data for every key system, and
 * settings per key system that take precedence over it.
 */
open class KeyOSDRMConfiguration(
    val customdata: String? = null,
    override val widevine: KeyOSKeySystemConfiguration? = null,
    override val playready: KeyOSKeySystemConfiguration? = null,
) : DRMConfiguration(integration = DRMIntegrationId.KEYOS, widevine = widevine, playready = playready)
