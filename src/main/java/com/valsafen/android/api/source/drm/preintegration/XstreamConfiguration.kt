package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.KeySystemConfiguration

/**
 * Content protection through the Xstream integration.
 */
open class XstreamConfiguration(
    val sessionId: String? = null,
    val streamId: String? = null,
    val ticketAcquisitionUrl: String = "",
    widevine: KeySystemConfiguration? = null,
    playready: KeySystemConfiguration? = null,
) : DRMConfiguration(integration = DRMIntegrationId.XSTREAM, widevine = widevine, playready = playready)
