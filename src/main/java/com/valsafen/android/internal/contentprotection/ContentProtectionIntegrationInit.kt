/*
 * Holds one registered content protection integration's id and key system together with its
 * factory, and builds an integration for a DRM configuration by handing that configuration
 * straight to the factory.
 */
package com.valsafen.android.internal.contentprotection

import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.source.drm.DRMConfiguration

class ContentProtectionIntegrationInit
(
    val integrationId: String,
    val keySystem: KeySystemId,
    private val factory: ContentProtectionIntegrationFactory
) {
    fun buildContentProtectionIntegration(drmConfiguration: DRMConfiguration): ContentProtectionIntegration {
        return factory.build(drmConfiguration)
    }
}
