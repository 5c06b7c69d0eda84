/*
 * Sets a fallback license URL and adds custom-data and authorization headers to license requests
 * for one DRM integration id. register installs PlayReadyFactory and WidevineFactory. Each passes
 * its key-system section of the configuration (playready or widevine, possibly null) and its own
 * file-level default URL to the instance. onLicenseRequest edits the request in place and then
 * delegates to the base class.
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
import com.valsafen.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSKeySystemConfiguration

/**
 * ValsaFen Integration for keyOS DRM.
 */
class KeyOsIntegration(private val drmConfiguration: KeyOSDRMConfiguration, private val keySystemConfiguration: KeyOSKeySystemConfiguration?, private val defaultLicenseUrl: String) : ContentProtectionIntegration() {

    /**
     * Add extra parameters to the request headers.
     */
    override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        // Only an empty URL is replaced, so a URL already set on the request is kept.
        if (request.url.isEmpty()) {
            request.url = defaultLicenseUrl // continue with the default
        }

        // Add customdata from the config to the request header.
        keySystemConfiguration?.customdata?.let { customData ->
            request.headers[HEADER_CUSTOMDATA] = customData
        } ?: drmConfiguration.customdata?.let { customData ->
            request.headers[HEADER_CUSTOMDATA] = customData
        }

        // Add X-KeyOS-Authorization from the config to the request header.
        val xKeyOsAuthorizationHeader = drmConfiguration.integrationParameters[HEADER_X_KEYOS_AUTHORIZATION] as? String
        // The integrationParameters entry is copied only when it is a String. Another type or a
        // missing entry adds no header and leaves any existing one in place.
        xKeyOsAuthorizationHeader?.let { authHeader ->
            request.headers[HEADER_X_KEYOS_AUTHORIZATION] = authHeader
        }

        // By now customdata comes from the key-system section when that section has a non-null
        // value, and otherwise from the general configuration. The elvis branch runs only when the
        // first chain yields null, so with both values set the key-system value is sent.
        super.onLicenseRequest(request, callback)
    }

    companion object {
        /**
         * Registers the ValsaFen Integration for KeyOS DRM.
         */
        @JvmStatic
        fun register(global: ValsaFenGlobal) {
            global.registerContentProtectionIntegration(DRMIntegrationId.KEYOS.integrationId, KeySystemId.PLAYREADY, PlayReadyFactory)
            global.registerContentProtectionIntegration(DRMIntegrationId.KEYOS.integrationId, KeySystemId.WIDEVINE, WidevineFactory)
        }

        private const val HEADER_CUSTOMDATA = "customdata"
        private const val HEADER_X_KEYOS_AUTHORIZATION = "x-keyos-authorization"
    }

    object WidevineFactory : ContentProtectionIntegrationFactory {
        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            // Any other configuration type fails with IllegalArgumentException naming
            // KeyOSDRMConfiguration.
            require(configuration is KeyOSDRMConfiguration) {
                "Invalid DRM configuration, expected a ${KeyOSDRMConfiguration::class.simpleName}"
            }
            // configuration.widevine may be null, in which case only the general customdata can
            // apply.
            return KeyOsIntegration(configuration, configuration.widevine, WV_LICENSE_URL)
        }
    }

    object PlayReadyFactory : ContentProtectionIntegrationFactory {
        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            require(configuration is KeyOSDRMConfiguration) {
                "Invalid DRM configuration, expected a ${KeyOSDRMConfiguration::class.simpleName}"
            }
            return KeyOsIntegration(configuration, configuration.playready, PR_LICENSE_URL)
        }
    }

}

/**
 * PlayReadyFactory and WidevineFactory use these values as the fallback when a request arrives
 * with an empty URL.
 */
private const val PR_LICENSE_URL = "https://pr-keyos.licensekeyserver.com/core/rightsmanager.asmx"
private const val WV_LICENSE_URL = "https://wv-keyos.licensekeyserver.com/"
