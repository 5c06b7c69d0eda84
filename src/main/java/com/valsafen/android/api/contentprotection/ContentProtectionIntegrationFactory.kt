package com.valsafen.android.api.contentprotection

import com.valsafen.android.api.source.drm.DRMConfiguration

/**
 * Builds a [ContentProtectionIntegration] for a source's DRM configuration.
 */
fun interface ContentProtectionIntegrationFactory {
    fun build(configuration: DRMConfiguration): ContentProtectionIntegration
}
