/*
 * Creates URLConnectionHTTPRequest objects from request parameters and shares one lazily created
 * client through its companion, which acts as the HTTPClient.Provider. The client keeps no
 * per-request state: each call to request builds a new request object and passes every argument
 * through in the same order. Because assigning options has no effect, reads always return the
 * default Options.
 */
package com.valsafen.android.internal.http2

import android.content.Context
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import com.valsafen.android.internal.network.http.ConfigurableHTTPClient
import com.valsafen.android.internal.network.http.HTTPClient
import java.net.URL

internal class ConfigurableHTTPClientImpl : ConfigurableHTTPClient {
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
        readTimeout: Int,
        interceptors: List<HTTPInterceptor>
    ): URLConnectionHTTPRequest {
        return URLConnectionHTTPRequest(
            method,
            url,
            headers,
            body,
            type,
            subType,
            mediaType,
            responseType,
            connectTimeout,
            readTimeout,
            interceptors
        )
    }

    override var options: ConfigurableHTTPClient.Options = ConfigurableHTTPClient.Options()
        set(value) {
            // Options are not applied by this client; the new value is ignored.
        }

    companion object : HTTPClient.Provider {
        /**
         * Kotlin's lazy delegate is synchronized by default, so the client is created once, on
         * first access.
         */
        val instance: ConfigurableHTTPClientImpl by lazy { ConfigurableHTTPClientImpl() }

        /**
         * The context is not used; every caller receives the same shared instance.
         */
        override fun getSharedInstance(context: Context): HTTPClient {
            return instance
        }
    }
}
