package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId

/**
 * Content protection through the Axinom integration.
 */
open class AxinomDRMConfiguration(
    val token: String,
) : DRMConfiguration(integration = DRMIntegrationId.AXINOM)
