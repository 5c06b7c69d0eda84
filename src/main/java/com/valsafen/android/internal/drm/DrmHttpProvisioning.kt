/*
 * Fetches DRM provisioning data over HTTP and passes the result to a listener. Starting the thread
 * makes run launch a coroutine on the IO dispatcher. That coroutine calls fetchProvisioning, which
 * returns the response body or null and records a message in errorMessage, then calls
 * deliverResult. The listener is therefore called on an IO worker thread, not on the thread that
 * started this one.
 */
package com.valsafen.android.internal.drm

import kotlinx.coroutines.Dispatchers
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.internal.http2.URLConnectionHTTPRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.net.URL
import java.util.Collections

class DrmHttpProvisioning(
    private val listener: ProvisioningListener,
    private val urlString: String,
    private val drmInfo: ByteArray
) : Thread() {
    private var errorMessage: String? = null
    private val userAgent = System.getProperty("http.agent")

    interface ProvisioningListener {
        fun onSuccess(body: ByteArray)
        fun onError(errorMessage: String?)
    }

    /**
     * Run returns as soon as the coroutine is launched, so the thread ends before the request
     * completes.
     */
    override fun run() {
        CoroutineScope(Dispatchers.IO).launch {
            val response = fetchProvisioning(urlString, drmInfo)
            deliverResult(response)
        }
    }

    private suspend fun fetchProvisioning(urlString: String, signedRequest: ByteArray): ByteArray? {
        return try {
            // The request bytes are decoded as UTF-8 and appended after "&", so urlString is
            // expected to already contain a query string.
            val url = URL("$urlString&signedRequest=${String(signedRequest, Charsets.UTF_8)}")
            val httpRequestImpl = URLConnectionHTTPRequest(
                "POST",
                url,
                Collections.singletonMap("User-Agent", userAgent),
                null,
                RequestType.CONTENT_PROTECTION,
                RequestSubType.WIDEVINE_CERTIFICATE,
                RequestMediaType.VIDEO
            )

            httpRequestImpl.use {
                val httpResponse = httpRequestImpl.open()
                val status = httpResponse.status
                val responseMessage = httpResponse.statusText

                // Any 2xx counts as success: 204 returns whatever getBody yields, while 404 gives
                // null plus a message.
                if (status in 200..299) {
                    httpResponse.getBody()
                } else {
                    errorMessage = "Error doing request - responseCode: $status, responseMessage: $responseMessage"
                    null
                }
            }
        } catch (e: Exception) {
            errorMessage = "Exception doing request: ${e.message}"
            null
        }
    }

    /**
     * A null response is reported through onError with the message set by whichever failure path
     * ran.
     */
    @Synchronized
    private fun deliverResult(response: ByteArray?) {
        if (response != null) {
            listener.onSuccess(response)
        } else {
            listener.onError(errorMessage)
        }
    }
}
