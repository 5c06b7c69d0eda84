package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId

/**
 * Content protection through the Conax integration.
 */
open class ConaxDRMConfiguration : DRMConfiguration(integration = DRMIntegrationId.CONAX)
