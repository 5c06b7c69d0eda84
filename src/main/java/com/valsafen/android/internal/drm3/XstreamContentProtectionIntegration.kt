/*
 * Adapts the Xstream DRM pre-integration to the player's license hooks by fetching a ticket before
 * each license request and rewriting that request with it. The ticket comes from a JSON POST of
 * drm type, license type and stream id to the configured ticket acquisition URL. For Widevine, the
 * original challenge is Base64-wrapped into a JSON body beside the ticket, and the license returns
 * as Base64 inside JSON. For PlayReady, the ticket travels as a header and the response gets the
 * default handling. Two factory objects each build an instance bound to one key system, and the
 * companion registers both.
 */
package com.valsafen.android.internal.drm3

import kotlinx.coroutines.Dispatchers

import android.util.Base64

import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.LicenseResponseCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.Response
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.KeySystemConfiguration
import com.valsafen.android.api.source.drm.LicenseType
import com.valsafen.android.api.source.drm.preintegration.XstreamConfiguration

import com.valsafen.android.internal.http2.URLConnectionHTTPRequest
import com.valsafen.android.internal.network2.HTTPResponseImpl
import com.valsafen.android.internal.network2.InterceptableRequest

import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * One instance serves one key system; keySystemConfiguration may be null, in which case the ticket
 * asks for a non-persistent license.
 */
internal class XstreamContentProtectionIntegration(
    private val drmConfiguration: XstreamConfiguration,
    private val keySystemConfiguration: KeySystemConfiguration?,
    private val keySystemId: KeySystemId
) : ContentProtectionIntegration() {

    companion object {
        /** Registers the Xstream [ContentProtectionIntegration] factories onto ValsaFenGlobal. */
        @JvmStatic
        fun register(global: ValsaFenGlobal) {
            // Both factories share one integration id, so the key system id passed alongside
            // decides which factory builds the integration.
            val id = DRMIntegrationId.XSTREAM
            global.registerContentProtectionIntegration(id.integrationId, KeySystemId.PLAYREADY, PlayReadyFactory)
            global.registerContentProtectionIntegration(id.integrationId, KeySystemId.WIDEVINE, WidevineFactory)
        }
    }

    object PlayReadyFactory : ContentProtectionIntegrationFactory {

        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            // require throws IllegalArgumentException for any other configuration type, so build
            // never returns an instance holding a foreign configuration.
            require(configuration is XstreamConfiguration) {
                "Invalid DRM configuration, expected a ${XstreamConfiguration::class.simpleName}"
            }
            return XstreamContentProtectionIntegration(
                drmConfiguration = configuration,
                keySystemConfiguration = configuration.playready,
                keySystemId = KeySystemId.PLAYREADY,
            )
        }
    }

    object WidevineFactory : ContentProtectionIntegrationFactory {

        override fun build(configuration: DRMConfiguration): ContentProtectionIntegration {
            require(configuration is XstreamConfiguration) {
                "Invalid DRM configuration, expected a ${XstreamConfiguration::class.simpleName}"
            }
            return XstreamContentProtectionIntegration(
                drmConfiguration = configuration,
                keySystemConfiguration = configuration.widevine,
                keySystemId = KeySystemId.WIDEVINE,
            )
        }
    }

    data class XstreamTicketResponse(
        val ticket: String,
        val licenseServerUrl: String
    )

    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        /**
         * The callback is answered from the coroutine, so onLicenseRequest returns before the
         * ticket round trip ends. Any exception, such as a failed ticket fetch or a missing
         * Widevine body, goes to callback.error instead of propagating.
         */
        scope.launch {
            try {
                callback.request(processLicenseRequest(request))
            } catch (e: Exception) {
                callback.error(e)
            }
        }
    }

    override fun onLicenseResponse(response: Response, callback: LicenseResponseCallback) {
        when (keySystemId) {
            KeySystemId.WIDEVINE -> {
                // checkNotNull throws IllegalStateException on a missing body. The body must be
                // JSON with a Base64 "license" field; for example, {"license":"AAEC"} decodes to
                // the bytes 0, 1, 2.
                val content = checkNotNull(response.body)
                val body = JSONObject(String(content))
                val licenseByteArray = Base64.decode(body.getString("license"), Base64.DEFAULT)
                callback.respond(licenseByteArray)
            }
            else -> {
                // Key systems other than Widevine hand the raw response to the base class handling
                // unchanged.
                super.onLicenseResponse(response, callback)
            }
        }
    }

    suspend fun processLicenseRequest(request: Request): Request {
        // A ticket is fetched for every license request, before the URL check, so even requests
        // with a preset URL make one ticket call.
        val requestTicket = requestTicket()
        // The ticket's license server URL is used only when the request carries none, so a URL
        // already set takes precedence.
        if (request.url.isEmpty()) {
            request.url = requestTicket.licenseServerUrl
        }
        when(keySystemId) {
            KeySystemId.WIDEVINE -> {
                val body = checkNotNull(request.body)
                // NO_WRAP keeps the Base64 payload free of line breaks inside the JSON string.
                val newRequestBody = mapOf(
                    "payload" to Base64.encodeToString(body, Base64.NO_WRAP),
                    "ticket" to requestTicket.ticket,
                )

                request.headers["Content-Type"] = "application/json"
                request.body = JSONObject(newRequestBody).toString().toByteArray()
            }
            KeySystemId.PLAYREADY -> {
                // PlayReady keeps its original challenge body and only gains the content type and
                // a Ticket header.
                request.headers["Content-Type"] = "text/xml"
                request.headers["Ticket"] = requestTicket.ticket
            }
            else -> {
                // do nothing
            }
        }
        return request
    }

    suspend fun requestTicket(): XstreamTicketResponse {
        val requestHeaders = mutableMapOf(
            "Cache-Control" to "no-cache",
            "Content-Type" to "application/json"
        )
        // The XSSESSION header is sent only when a session id is configured.
        drmConfiguration.sessionId?.let {
            requestHeaders["XSSESSION"] = it
        }

        // The when is used as a value, so it must cover every KeySystemId; adding a key system
        // means adding a branch here.
        val drmType = when (keySystemId) {
            KeySystemId.WIDEVINE -> "widevine_modular"
            KeySystemId.PLAYREADY -> "playready"
            KeySystemId.FAIRPLAY -> "fairplay"
            KeySystemId.CLEAR_KEY -> "clearkey"
        }

        val requestBody = JSONObject(mapOf(
            "drmType" to drmType,
            "licenseType" to when (keySystemConfiguration?.licenseType) {
                LicenseType.PERSISTENT -> "persistent"
                else -> "non-persistent"
            },
            "streamId" to drmConfiguration.streamId
        ))

        val xstreamRequest: InterceptableRequest = URLConnectionHTTPRequest(
            "POST",
            URL(drmConfiguration.ticketAcquisitionUrl),
            requestHeaders,
            requestBody.toString().toByteArray(),
            RequestType.CONTENT_PROTECTION
        )
        val response: HTTPResponseImpl = xstreamRequest.open()
        // The body must be JSON containing both "ticket" and "licenseServerUrl"; getString throws
        // JSONException if either is absent, which onLicenseRequest reports through
        // callback.error.
        val responseBody = JSONObject(String(response.getBody()))
        return XstreamTicketResponse(
            ticket = responseBody.getString("ticket"),
            licenseServerUrl = responseBody.getString("licenseServerUrl"),
        )
    }

}
