/*
 * Prepares license requests and unwraps license responses for one DRM integration id, with one
 * DrmTodayIntegration instance per key system. register installs PlayReadyFactory and
 * WidevineFactory, and each one fixes the key system and its default license URL from
 * DrmTodayLicenses into the instance it builds. onLicenseRequest fills in a missing URL, adds
 * either a token header or an encoded custom-data header, and then delegates. onLicenseResponse
 * decodes the JSON-wrapped license where the key system calls for it and answers the callback
 * itself.
 */
package com.valsafen.android.internal.drm3

import android.util.Base64

import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.LicenseResponseCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.Response
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.preintegration.DRMTodayConfiguration

import org.json.JSONObject

/**
 * ValsaFen Integration for DRMtoday.
 */
internal class DrmTodayIntegration(
        private val drmConfiguration: DRMTodayConfiguration,
        private val keySystemId: KeySystemId,
        private val defaultLicenseUrl: String
) : ContentProtectionIntegration() {

    /**
     * Update license request URL and headers.
     */
    override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        val requestUrl = request.url

        // Continue with the request using the default proxy url in case the user did not overrule this.
        if (requestUrl.isEmpty()) {
            // Only an empty URL is replaced, so a URL already on the request takes precedence over
            // the key-system default.
            request.url = defaultLicenseUrl // continue with the default
        }

        // Write the credentials in the request header.
        drmConfiguration.token?.let { token ->
            val headers = request.headers
            headers["x-dt-auth-token"] = token
        }  ?: run {
            // Reached only when token is null. The assignment inside the let block yields Unit,
            // which is non-null, so a non-null token never triggers this branch.
            val jsonCustomData = JSONObject(
                    mapOf("userId" to drmConfiguration.userId,
                            "sessionId" to drmConfiguration.sessionId,
                            "merchant" to drmConfiguration.merchant))

            val headers = request.headers
            // NO_WRAP keeps the Base64 text on one line, because a header value cannot carry the
            // line breaks that the DEFAULT flag inserts.
            headers["dt-custom-data"] = Base64.encodeToString(jsonCustomData.toString().toByteArray(), Base64.NO_WRAP);
        }

        super.onLicenseRequest(request, callback)
    }

    /**
     * Transform Widevine (JSON), and Playready (binary) licenses if needed by the key system.
     */
    override fun onLicenseResponse(response: Response, callback: LicenseResponseCallback) {
        // A missing body raises IllegalStateException with this message before any key-system
        // handling runs.
        var body = response.body ?: error("Required value was null.")
        when (keySystemId) {
            KeySystemId.WIDEVINE -> {
                body = DrmTodayLicenses.extractLicense(body)
            }
            KeySystemId.PLAYREADY -> {
                // A body that starts with the bytes "<?xml" is passed on unchanged. Any other body
                // must be JSON with a "license" field, or extractLicense throws.
                if (!DrmTodayLicenses.isXmlPayload(body)) {
                    // A non-XML PlayReady response carries the license in a JSON wrapper.
                    body = DrmTodayLicenses.extractLicense(body)
                }
            }
            else -> {
                // Other key systems pass through unchanged.
            }
        }
        // The callback is answered here and the base onLicenseResponse is not called, so these
        // bytes are the final license.
        callback.respond(body);
    }

    object WidevineFactory : ContentProtectionIntegrationFactory {
        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            require(configuration is DRMTodayConfiguration) {
                "Invalid DRM configuration, expected a ${DRMTodayConfiguration::class.simpleName}"
            }
            return DrmTodayIntegration(configuration, KeySystemId.WIDEVINE, DrmTodayLicenses.DEFAULT_WIDEVINE_LICENSE_URL)
        }
    }

    object PlayReadyFactory : ContentProtectionIntegrationFactory {
        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            require(configuration is DRMTodayConfiguration) {
                "Invalid DRM configuration, expected a ${DRMTodayConfiguration::class.simpleName}"
            }
            return DrmTodayIntegration(configuration, KeySystemId.PLAYREADY, DrmTodayLicenses.DEFAULT_PLAYREADY_LICENSE_URL)
        }
    }

    companion object {
        /**
         * Registers the ValsaFen Integration for DRMtoday.
         */
        @JvmStatic
        fun register(global: ValsaFenGlobal) {
            global.registerContentProtectionIntegration(DRMIntegrationId.DRMTODAY.integrationId, KeySystemId.PLAYREADY, PlayReadyFactory)
            global.registerContentProtectionIntegration(DRMIntegrationId.DRMTODAY.integrationId, KeySystemId.WIDEVINE, WidevineFactory)
        }
    }

}
