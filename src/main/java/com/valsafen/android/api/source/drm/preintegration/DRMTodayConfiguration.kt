package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.KeySystemConfiguration

/**
 * Content protection through the DRMtoday integration.
 */
open class DRMTodayConfiguration(
    val token: String? = null,
    val userId: String? = null,
    val sessionId: String? = null,
    val merchant: String? = null,
    widevine: KeySystemConfiguration? = null,
    playready: KeySystemConfiguration? = null,
) : DRMConfiguration(integration = DRMIntegrationId.DRMTODAY, widevine = widevine, playready = playready)
