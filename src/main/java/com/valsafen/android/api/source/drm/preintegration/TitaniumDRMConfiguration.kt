/*
 * Ties a DRM configuration to the Titanium integration by fixing the integration id passed to
 * DRMConfiguration, with an optional version string.
 */
package com.valsafen.android.api.source.drm.preintegration

import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId

private val VALID_VERSIONS = listOf("2", "3")

/**
 * Content protection through the Titanium integration.
 */
open class TitaniumDRMConfiguration(
    val version: String? = null,
) : DRMConfiguration(integration = DRMIntegrationId.TITANIUM)
