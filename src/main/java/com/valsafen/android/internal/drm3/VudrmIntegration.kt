/*
 * Rewrites certificate and license requests into a JSON body for a Vudrm license service. Each
 * key-system factory checks the configuration type and fixes a default license URL. Both request
 * hooks pass the request through buildLicenseBody. It fills in that URL when none is set, sets a
 * text/plain content type, and wraps the token, the original body bytes and the keyId parameter
 * into JSON. Any failure while building is reported through the callback's error method rather
 * than thrown.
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
import com.valsafen.android.api.source.drm.preintegration.VudrmDRMConfiguration

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VudrmIntegration(
    private val drmConfiguration: VudrmDRMConfiguration,
    private val defaultLicenseUrl: String,
) : ContentProtectionIntegration() {

    companion object {
        @JvmStatic
        fun register(global: ValsaFenGlobal) {
            global.registerContentProtectionIntegration(
                DRMIntegrationId.VUDRM.integrationId,
                KeySystemId.PLAYREADY,
                PlayreadyVudrmFactory,
            )
            global.registerContentProtectionIntegration(
                DRMIntegrationId.VUDRM.integrationId,
                KeySystemId.WIDEVINE,
                WidevineVudrmFactory,
            )
        }
    }

    /**
     * Changes the given request in place and returns the same object. A null body fails with
     * IllegalStateException before the URL, headers or body are touched.
     */
    @OptIn(ExperimentalUnsignedTypes::class)
    fun buildLicenseBody(request: Request): Request {
        val body = request.body
        checkNotNull(body) { "The request body can not be null" }

        // fall back to the default license url
        if (request.url.isEmpty()) {
            request.url = defaultLicenseUrl
        }
        request.headers.put("Content-Type", "text/plain")

        // keyId is read from integrationParameters under the key "keyId".
        val keyId = drmConfiguration.integrationParameters["keyId"]

        try {
            // drm_info holds the original body as an array of unsigned byte values in 0..255. For
            // example, the bytes [-1, 16] become [255, 16].
            val licenseBody = JSONObject(
                mapOf(
                    "token" to drmConfiguration.token,
                    "drm_info" to JSONArray(
                        body.toUByteArray().map { it.toInt() },
                    ),
                    "kid" to keyId,
                ),
            )
            // The serialized JSON replaces the original body as UTF-8 bytes.
            request.body = licenseBody.toString().encodeToByteArray()
        } catch (err: JSONException) {
            // The exception is rethrown after logging, so the calling hook's catch still hands it
            // to the callback.
            err.printStackTrace()
            throw err
        }

        return request
    }

    override fun onCertificateRequest(request: Request, callback: CertificateRequestCallback) {
        try {
            // Certificate requests get the same rewritten body and default URL as license
            // requests.
            val modifiedRequest = buildLicenseBody(request)
            callback.request(modifiedRequest)
        } catch (err: Throwable) {
            // Catching Throwable sends the null-body check, JSON errors and any other exception
            // from building to callback.error.
            callback.error(err)
        }
    }

    override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        try {
            val modifiedRequest = buildLicenseBody(request)
            callback.request(modifiedRequest)
        } catch (err: Throwable) {
            callback.error(err)
        }
    }

    object PlayreadyVudrmFactory : ContentProtectionIntegrationFactory {
        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            require(configuration is VudrmDRMConfiguration) { "Invalid DRM configuration, expected a ${VudrmDRMConfiguration::class.simpleName}" }
            // This default is used only when the incoming request has an empty URL.
            val licenseServer = "https://playready-license.drm.technology/rightsmanager.asmx"
            return VudrmIntegration(configuration, licenseServer)
        }
    }

    object WidevineVudrmFactory : ContentProtectionIntegrationFactory {
        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            require(configuration is VudrmDRMConfiguration) { "Invalid DRM configuration, expected a ${VudrmDRMConfiguration::class.simpleName}" }
            val licenseServer = "https://widevine-proxy.drm.technology/proxy"
            return VudrmIntegration(configuration, licenseServer)
        }
    }
}
