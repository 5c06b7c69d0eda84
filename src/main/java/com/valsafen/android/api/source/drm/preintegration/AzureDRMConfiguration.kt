package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration

/**
 * Content protection through the Azure Media Services integration.
 */
open class AzureDRMConfiguration : DRMConfiguration()
