/*
 * Adds a token header to license requests for one DRM integration id, registered for both
 * KeySystemId.PLAYREADY and KeySystemId.WIDEVINE. register passes the same Factory object for both
 * key systems, so the key system never reaches AxinomIntegration and both are handled the same
 * way. onLicenseRequest changes only the headers, leaving URL and response to the base class.
 */
package com.valsafen.android.internal.drm3

import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.preintegration.AxinomDRMConfiguration

/**
 * ValsaFen Integration for Axinom DRM.
 */
class AxinomIntegration(private val drmConfiguration: AxinomDRMConfiguration) : ContentProtectionIntegration() {

    /**
     * Adds authorization header to the request header using DRM configuration token.
     */
    override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        // Write the credentials in the request header.
        val token = drmConfiguration.token
        val headers = request.headers
        // A value the caller already put under this header is kept; the configured token is
        // written only when the header is absent.
        if (!headers.containsKey(HEADER_AXDRM_MESSAGE)) {
            headers[HEADER_AXDRM_MESSAGE] = token
        }

        // Called after the header edit so the base implementation receives the updated headers.
        super.onLicenseRequest(request, callback)
    }

    object Factory : ContentProtectionIntegrationFactory {
        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            // Any other configuration type fails with IllegalArgumentException whose message names
            // the expected simple class name.
            require(configuration is AxinomDRMConfiguration) {
                "Invalid DRM configuration, expected a ${AxinomDRMConfiguration::class.simpleName}"
            }
            return AxinomIntegration(configuration)
        }
    }

    companion object {
        private const val HEADER_AXDRM_MESSAGE = "X-AxDRM-Message"

        /**
         * Registers the ValsaFen Integration for Axinom DRM.
         */
        @JvmStatic
        fun register(global: ValsaFenGlobal) {
            val factory = Factory
            global.registerContentProtectionIntegration(DRMIntegrationId.AXINOM.integrationId, KeySystemId.PLAYREADY, factory)
            global.registerContentProtectionIntegration(DRMIntegrationId.AXINOM.integrationId, KeySystemId.WIDEVINE, factory)
        }
    }

}
