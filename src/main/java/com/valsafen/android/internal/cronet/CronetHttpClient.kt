/*
 * Provides an HTTPClient whose requests run over a Cronet engine with QUIC enabled. request only
 * packages its arguments into a CronetConnectionRequest, and the shared URLConnection-based
 * request logic calls openConnection to get an HttpURLConnection from the engine for the final
 * URL. The companion hands out one shared client per process and lets callers check first whether
 * a usable Cronet provider is installed.
 */
package com.valsafen.android.internal.cronet

import android.content.Context
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import com.valsafen.android.internal.http2.URLConnectionHTTPRequest
import com.valsafen.android.internal.network.http.HTTPClient
import java.net.HttpURLConnection
import java.net.URL
import org.chromium.net.CronetEngine
import org.chromium.net.CronetProvider

internal class CronetHttpClient(httpContext: Context) : HTTPClient {
    /**
     * One engine is built per client and reused for every connection it opens.
     */
    private val cronetEngine: CronetEngine = CronetEngine.Builder(httpContext)
        .run {
            enableQuic(true)
            build()
        }

    override fun request(
        method: String,
        url: URL,
        headers: Map<String, String>,
        body: ByteArray?,
        type: RequestType,
        subType: RequestSubType,
        mediaType: RequestMediaType,
        responseType: ResponseType,
        connectTimeout: Int,
        receiveTimeout: Int,
        interceptors: List<HTTPInterceptor>
    ): CronetConnectionRequest {
        return CronetConnectionRequest(
            method,
            url,
            headers,
            body,
            type,
            subType,
            mediaType,
            responseType,
            connectTimeout,
            receiveTimeout,
            interceptors
        )
    }

    internal inner class CronetConnectionRequest(
        method: String,
        url: URL,
        headers: Map<String, String>,
        body: ByteArray?,
        type: RequestType,
        subType: RequestSubType,
        mediaType: RequestMediaType,
        responseType: ResponseType,
        connectTimeout: Int,
        receiveTimeout: Int,
        interceptors: List<HTTPInterceptor>
    ) : URLConnectionHTTPRequest(
        method,
        url,
        headers,
        body,
        type,
        subType,
        mediaType,
        responseType,
        connectTimeout,
        receiveTimeout,
        interceptors
    ) {

        /**
         * Only this step differs from the base request: every connection comes from this client's
         * engine, so all requests share its QUIC setup.
         */
        override fun openConnection(finalUrl: URL): HttpURLConnection {
            return cronetEngine.openConnection(finalUrl) as HttpURLConnection
        }
    }

    companion object CronetHttpClientProvider : HTTPClient.Provider {
        private var instance: CronetHttpClient? = null

        /**
         * The first caller's context decides the client, and later calls return the same instance
         * and ignore their own context. Using the application context keeps the engine from
         * holding on to a shorter-lived context.
         */
        override fun getSharedInstance(context: Context): HTTPClient {
            return instance ?: CronetHttpClient(context.applicationContext)
                .also { instance = it }
        }

        fun isAvailable(context: Context): Boolean {
            // Probing the class by name returns false when the Cronet library is absent, before
            // the provider lookup below touches its classes.
            try {
                Class.forName("org.chromium.net.CronetProvider")
            } catch (e: ClassNotFoundException) {
                return false
            }
            // Cronet counts as available only with an enabled provider other than the fallback one
            return CronetProvider.getAllProviders(context).any { provider ->
                provider.name != CronetProvider.PROVIDER_NAME_FALLBACK && provider.isEnabled
            }
        }
    }
}
