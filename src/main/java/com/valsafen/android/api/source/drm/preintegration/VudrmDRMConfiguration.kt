package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId

/**
 * Content protection through the Vualto VuDRM integration.
 */
open class VudrmDRMConfiguration(
    val token: String? = null,
) : DRMConfiguration(integration = DRMIntegrationId.VUDRM)
