package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId

/**
 * Content protection through the Irdeto integration.
 */
open class IrdetoConfiguration(
    val crmId: String? = null,
    val accountId: String? = null,
    val sessionId: String? = null,
    val contentId: String? = null,
    val ticket: String? = null,
) : DRMConfiguration(integration = DRMIntegrationId.IRDETO)
