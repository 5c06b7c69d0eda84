/*
 * Bridges Media3's DRM callback to the app's network layer by turning key and provisioning
 * requests into HTTP requests sent through DefaultNetwork. Key requests get their URL, headers and
 * query parameters from the key system's configuration. An optional ContentProtectionIntegration
 * may rewrite the request, answer it outright, or replace the response body. The integration is
 * built lazily per key system and cached in a map shared across calls. ClearKey configurations
 * with keys skip the network and return a locally built JSON key set, and the blocking callback
 * methods wait on the suspend functions with runBlocking.
 */
package com.valsafen.android.internal.drm4

import android.net.Uri
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.LicenseResponseCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.RequestMethod
import com.valsafen.android.api.contentprotection.Response
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.source.drm.ClearkeyKeySystemConfiguration
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.datasource2.DataSpecMetadata
import com.valsafen.android.internal.contentprotection.ContentProtectionResponse
import com.valsafen.android.internal.drm2.ContentProtectionIntegrationRegistry
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.io.IOException
import java.net.URL
import java.util.UUID
import androidx.media3.common.util.Util

internal class ExoMediaDrmCallback(
    private val network: DefaultNetwork,
    private val drmConfiguration: DRMConfiguration?,
    private val contentProtectionIntegrationInitProvider: ContentProtectionIntegrationRegistry
) : MediaDrmCallback {

    /**
     * Caches one integration per key system, including null results, so the registry is asked at
     * most once for each key system that reaches the cache lookup.
     */
    private val contentProtectionIntegrations = mutableMapOf<KeySystemId, ContentProtectionIntegration?>()

    /**
     * Execute license request taking into account any kind of API configured.
     */
    suspend fun executeLicenseRequest(id: KeySystemId, request: ExoMediaDrm.KeyRequest): ByteArray {
        // This is null when there is no DRM configuration or no entry for this key system. Later
        // steps then use the key request's own URL and only the default headers.
        val licenseConfiguration = drmConfiguration?.getKeySystemConfiguration(id)

        // ClearKey license will contain key(s), no license request is necessary.
        if (licenseConfiguration is ClearkeyKeySystemConfiguration) {
            // Only a non-empty key list skips the network; null or empty keys fall through to a
            // normal license request. Each key becomes a JWK-style entry, giving
            // {"keys":[{"kty":"oct","kid":…,"k":…}]}.
            licenseConfiguration.keys?.takeIf { it.isNotEmpty() }?.let { keys ->
                val keyJson = keys.map { key ->
                    mapOf(
                        "kty" to "oct",
                        "kid" to key.getId(),
                        "k" to key.getValue(),
                    )
                }
                // This is returned as UTF-8 bytes without consulting any integration.
                return JSONObject(
                    mapOf("keys" to keyJson)
                ).toString().encodeToByteArray()
            }
        }

        // A configured URL wins unless it is null or empty; a configured "" falls back to
        // request.licenseServerUrl.
        val url = licenseConfiguration?.licenseAcquisitionURL.takeIf { !it.isNullOrEmpty() } ?: request.licenseServerUrl
        if (url.isEmpty()) {
            throw IllegalStateException("No license URL").toDrmCallbackException()
        }

        // The map is mutable so that configured headers can be merged in below, and putAll lets a
        // configured header replace a default of the same name.
        val headers = when (id) {
            KeySystemId.PLAYREADY -> mutableMapOf(
                "Content-Type" to "text/xml",
                "SOAPAction" to "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense"
            )

            else -> mutableMapOf(
                "Content-Type" to "application/octet-stream"
            )
        }

        val licenseUrl = if (licenseConfiguration != null) {
            // Add headers
            headers.putAll(licenseConfiguration.headers)

            // Add query-parameters to url
            val queryParams = licenseConfiguration.queryParameters.takeIf { it.isNotEmpty() }
            // Parameters are appended after any existing ones, so a URL ending in "?a=1" with
            // {"b": "2"} becomes "?a=1&b=2", with values encoded by Uri.Builder.
            queryParams?.let { params ->
                val builder = Uri.parse(url).buildUpon()
                params.forEach { (key, value) ->
                    builder.appendQueryParameter(key, value)
                }
                builder.toString()
            } ?: url
        } else url

        var licenseRequest =
            Request(licenseUrl).apply {
                method = RequestMethod.POST
                this.headers = headers
                this.body = request.data
            }

        // Execute `onLicenseRequest`
        // Pass original request to an interceptor ContentProtectionIntegration.
        // Interceptor may modify the request here.
        val integration = findContentProtectionIntegration(id)
        if (integration != null) {
            // A RequestResult replaces the outgoing request. A ResponseResult is returned as the
            // license with no network call.
            when (val result = awaitLicenseRequest { callback: LicenseRequestCallback -> integration.onLicenseRequest(licenseRequest, callback) }) {
                is LicenseResult.RequestResult -> {
                    // ContentProtectionIntegration modified the request.
                    licenseRequest = result.request
                }

                is LicenseResult.ResponseResult -> {
                    // ContentProtectionIntegration has responded.
                    return result.response
                }
            }
        }

        // Select appropriate sub-type
        val subType = id.toLicenseSubType()

        // Execute license request
        val response = executeRequest(licenseRequest, subType)

        // Execute `onLicenseResponse`
        // Pass original response to an interceptor ContentProtectionIntegration.
        var body: ByteArray? = response.body
        if (integration != null) {
            // The integration's output replaces the raw body. If it yields null, the raw body is
            // used, and an empty array if that is also null.
            body = awaitLicense { callback: LicenseResponseCallback -> integration.onLicenseResponse(response, callback) }
        }
        if (body == null) {
            body = response.body ?: ByteArray(0)
        }

        return body
    }

    /**
     * Sends the request as a CONTENT_PROTECTION request of the given subtype, and use closes it
     * once the response has been read or the error wrapped.
     */
    suspend fun executeRequest(request: Request, subType: RequestSubType): Response {
        val url = Uri.parse(request.url)
        return network
            .createInterceptableRequest(
                method = request.method.name,
                url = URL(url.toString()),
                headers = request.headers,
                body = request.body,
                type = RequestType.CONTENT_PROTECTION,
                subType = subType
            ).use {
                // These start from the request URL and no headers so that the exception below
                // still has values when open() fails before any response exists.
                var responseUri: Uri = url
                var responseHeaders: Map<String, String> = emptyMap()
                try {
                    val response = it.open()
                    responseUri = Uri.parse(response.url.toString())
                    responseHeaders = response.headers
                    val code = response.status
                    val text = response.statusText
                    // Non-2xx statuses are thrown inside the try, so they are wrapped like
                    // transport errors.
                    if (code !in 200..299) {
                        throw IOException("Error during HTTP request - status: $code, statusText: $text")
                    }
                    // A null status text is stored as an empty string.
                    ContentProtectionResponse(request, responseUri.toString(), code, text ?: "", responseHeaders, response.getBody())
                } catch (e: Exception) {
                    // Every exception becomes a MediaDrmCallbackException. It carries a DataSpec
                    // rebuilt from the request, the last known response URI and headers with each
                    // value as a one-element list, and zero bytes loaded.
                    throw MediaDrmCallbackException(
                        DataSpec.Builder()
                            .setUri(url)
                            .setHttpRequestHeaders(request.headers)
                            .setHttpMethod(request.method.toDataSpecHttpMethod())
                            .setHttpBody(request.body)
                            .setCustomData(DataSpecMetadata(3))
                            .build(),
                        responseUri,
                        responseHeaders.mapValues { entry -> listOf(entry.value) },
                        0L,
                        e
                    )
                }
            }
    }

    /**
     * With no configuration, or with CUSTOM set but no customIntegrationId, this returns null
     * before the cache is consulted, so nothing is stored for that key system.
     */
    fun findContentProtectionIntegration(id: KeySystemId): ContentProtectionIntegration? {
        val configuration = drmConfiguration ?: return null
        val integrationId = when(val integrationId = configuration.integration) {
            DRMIntegrationId.CUSTOM -> {
                configuration.customIntegrationId ?: return null
            }
            else -> integrationId.integrationId
        }
        // containsKey, not a null check, keeps a cached null from triggering another build.
        return if (contentProtectionIntegrations.containsKey(id)) {
            contentProtectionIntegrations[id]
        } else {
            val contentProtectionIntegrationInit = contentProtectionIntegrationInitProvider.buildContentProtectionIntegration(
                integrationId,
                id,
                configuration
            )
            contentProtectionIntegrations[id] = contentProtectionIntegrationInit
            contentProtectionIntegrationInit
        }
    }

    @Throws(MediaDrmCallbackException::class)
    override fun executeKeyRequest(uuid: UUID, keyRequest: ExoMediaDrm.KeyRequest): ByteArray {
        // UUIDs that map to no KeySystemId are rejected before any network work.
        val id = uuid.toKeySystemId()
            ?: throw IllegalStateException("Unsupported key system with UUID=$uuid").toDrmCallbackException()

        // Blocks the calling thread until the whole license flow, including integration callbacks,
        // has finished.
        val response = runBlocking {
            executeLicenseRequest(id, keyRequest)
        }

        return response
    }

    @Throws(MediaDrmCallbackException::class)
    override fun executeProvisionRequest(uuid: UUID, provisionRequest: ExoMediaDrm.ProvisionRequest): ByteArray {
        val id = uuid.toKeySystemId()
            ?: throw IllegalStateException("Unsupported key system with UUID=$uuid").toDrmCallbackException()

        // The provisioning payload is decoded from UTF-8 and sent as the signedRequest query
        // parameter on defaultUrl. The POST itself carries no body or extra headers.
        val provisionUrl = Uri.parse(provisionRequest.defaultUrl).buildUpon()
            .appendQueryParameter("signedRequest", Util.fromUtf8Bytes(provisionRequest.data))
            .toString()
        // Provisioning uses the certificate subtype and bypasses ContentProtectionIntegration
        // entirely.
        val provisionResponse = runBlocking {
            executeRequest(
                request = Request(provisionUrl).apply {
                    method = RequestMethod.POST
                },
                subType = id.toCertificateSubType()
            ).body!!
        }

        return provisionResponse
    }
}
