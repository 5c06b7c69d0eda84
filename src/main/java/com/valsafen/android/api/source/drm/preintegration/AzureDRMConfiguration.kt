package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId

/**
 * Content protection through the Azure Media Services integration.
 */
open class AzureDRMConfiguration(
    val token: String? = null,
    val certificateURL: String = "",
) : DRMConfiguration(integration = DRMIntegrationId.AZURE)
