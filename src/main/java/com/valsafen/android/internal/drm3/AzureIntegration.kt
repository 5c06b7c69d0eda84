/*
 * Adjusts certificate and license requests for one DRM integration id, registered for both
 * KeySystemId.PLAYREADY and KeySystemId.WIDEVINE through one shared Factory, so both key systems
 * behave alike. onCertificateRequest may replace the request URL, and onLicenseRequest always sets
 * a bearer Authorization header. Each edits the Request in place and then hands it to the base
 * class.
 */
package com.valsafen.android.internal.drm3

import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.contentprotection.CertificateRequestCallback
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.preintegration.AzureDRMConfiguration

/**
 * ValsaFen Integration for Azure DRM.
 */
class AzureIntegration(private val drmConfiguration: AzureDRMConfiguration) : ContentProtectionIntegration() {

    /**
     * Overrides the certificateURL in case a certificateURL is specified in the DRM Configuration.
     */
    override fun onCertificateRequest(request: Request, callback: CertificateRequestCallback) {
        // Retrieve the certificate URL from the DRM Configuration.
        drmConfiguration.certificateURL.takeIf { it.isNotEmpty() }?.let { certificateURL ->
            request.url = certificateURL
        }
        // An empty certificateURL leaves the request URL as it was, and any non-empty value
        // replaces it before this call.
        super.onCertificateRequest(request, callback)
    }

    /**
     * Adds authorization header to the request header using DRM configuration token.
     */
    override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        val token = drmConfiguration.token
        // This overwrites any Authorization header already present, unlike the check-before-write
        // in AxinomIntegration; with token "abc" the value becomes "Bearer abc".
        val headers = request.headers
        // Write the token in the request header.
        headers[HEADER_AUTHORIZATION] = "$HEADER_AUTHORIZATION_BEARER_PREFIX $token"
        super.onLicenseRequest(request, callback)
    }

    object Factory : ContentProtectionIntegrationFactory {
        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            // Any other configuration type fails with IllegalArgumentException naming
            // AzureDRMConfiguration.
            require(configuration is AzureDRMConfiguration) {
                "Invalid DRM configuration, expected a ${AzureDRMConfiguration::class.simpleName}"
            }
            return AzureIntegration(configuration)
        }
    }

    companion object {
        private const val HEADER_AUTHORIZATION = "Authorization"
        /**
         * The prefix and the token are joined with a single space when the header value is built.
         */
        private const val HEADER_AUTHORIZATION_BEARER_PREFIX = "Bearer"

        /**
         * Registers the ValsaFen Integration for Azure DRM.
         */
        @JvmStatic
        fun register(global: ValsaFenGlobal) {
            val factory = Factory
            global.registerContentProtectionIntegration(DRMIntegrationId.AZURE.integrationId, KeySystemId.PLAYREADY, factory)
            global.registerContentProtectionIntegration(DRMIntegrationId.AZURE.integrationId, KeySystemId.WIDEVINE, factory)
        }
    }

}
