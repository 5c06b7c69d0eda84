/*
 * Appends configuration values as query parameters to license request URLs for one DRM integration
 * id. register installs PlayReadyFactory and WidevineFactory, which differ only in the default
 * license URL they give the instance, so request handling is the same for both key systems.
 * onLicenseRequest takes the request URL or that default, rebuilds it with the extra parameters,
 * writes it back and then delegates to the base class.
 */
package com.valsafen.android.internal.drm3

import android.net.Uri

import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.preintegration.IrdetoConfiguration

/**
 * ValsaFen Integration for Irdeto DRM.
 */
class IrdetoIntegration(private val drmConfiguration: IrdetoConfiguration, private val defaultLicenseUrl: String) : ContentProtectionIntegration() {

    /**
     * Add extra query parameters to the license request URL.
     */
    override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        // An empty request URL falls back to the key-system default chosen by the factory.
        val licenseUrl = request.url.ifEmpty {
            defaultLicenseUrl // continue with the default
        }

        // Append additional parameters from the DRM configuration to the license URL.
        val licenseUri = Uri.parse(licenseUrl).buildUpon().also { uriBuilder ->
            drmConfiguration.crmId?.let { uriBuilder.appendQueryParameter("CrmId", it) }
            drmConfiguration.accountId?.let { uriBuilder.appendQueryParameter("AccountId", it) }
            drmConfiguration.sessionId?.let { uriBuilder.appendQueryParameter("SessionId", it) }
            drmConfiguration.contentId?.let { uriBuilder.appendQueryParameter("ContentId", it) }
            drmConfiguration.ticket?.let { uriBuilder.appendQueryParameter("Ticket", it) }
        }.build()

        // Null configuration fields add nothing. The rest follow any existing query in the order
        // CrmId, AccountId, SessionId, ContentId, Ticket, with values encoded by the builder, so
        // query x=1 with crmId "a" and ticket "t" becomes x=1&CrmId=a&Ticket=t. A same-named
        // parameter already on the URL is kept, and a second one is added after it.
        request.url = licenseUri.toString()

        super.onLicenseRequest(request, callback)
    }

    object WidevineFactory : ContentProtectionIntegrationFactory {
        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            // Any other configuration type fails with IllegalArgumentException naming
            // IrdetoConfiguration.
            require(configuration is IrdetoConfiguration) {
                "Invalid DRM configuration, expected a ${IrdetoConfiguration::class.simpleName}"
            }
            return IrdetoIntegration(configuration, DEFAULT_WIDEVINE_LICENSE_URL)
        }
    }

    object PlayReadyFactory : ContentProtectionIntegrationFactory {
        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            require(configuration is IrdetoConfiguration) {
                "Invalid DRM configuration, expected a ${IrdetoConfiguration::class.simpleName}"
            }
            return IrdetoIntegration(configuration, DEFAULT_PLAYREADY_LICENSE_URL)
        }
    }

    companion object {
        private const val DEFAULT_WIDEVINE_LICENSE_URL = "https://emeademo.dev.ott.irdeto.com/Widevine/getlicense"
        private const val DEFAULT_PLAYREADY_LICENSE_URL = "https://emeademo.dev.ott.irdeto.com/playready/rightsmanager.asmx"

        /**
         * Registers the ValsaFen Integration for Irdeto DRM.
         */
        @JvmStatic
        fun register(global: ValsaFenGlobal) {
            global.registerContentProtectionIntegration(DRMIntegrationId.IRDETO.integrationId, KeySystemId.PLAYREADY, PlayReadyFactory)
            global.registerContentProtectionIntegration(DRMIntegrationId.IRDETO.integrationId, KeySystemId.WIDEVINE, WidevineFactory)
        }
    }

}
