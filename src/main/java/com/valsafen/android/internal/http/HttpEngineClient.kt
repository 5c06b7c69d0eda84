/*
 * Supplies an HTTPClient whose requests go through Android's platform HttpEngine with QUIC
 * enabled. request() wraps its arguments in an EngineRequest, which reuses
 * URLConnectionHTTPRequest and changes only how the connection is opened, so the inherited request
 * handling runs over the engine's connections. The companion hands out one shared client built
 * from the application context.
 */
package com.valsafen.android.internal.http

import android.content.Context
import android.net.http.HttpEngine
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import com.valsafen.android.internal.http2.URLConnectionHTTPRequest
import com.valsafen.android.internal.network.http.HTTPClient
import java.net.HttpURLConnection
import java.net.URL

internal class HttpEngineClient(context : Context) : HTTPClient {

    /**
     * Built once per client; every EngineRequest from this client opens its connections through
     * this engine.
     */
    private val httpEngine : HttpEngine = HttpEngine.Builder(context).apply {
        setEnableQuic(true)
    }.build()

    /**
     * Inner so it can reach the outer httpEngine; all parameters pass unchanged to the base class.
     */
    internal inner class EngineRequest(
        method: String,
        url: URL,
        headers: Map<String, String>,
        bs: ByteArray?,
        type: RequestType,
        subType: RequestSubType,
        mediaType: RequestMediaType,
        responseType: ResponseType,
        connectTimeout: Int,
        readTimeout: Int,
        interceptors: List<HTTPInterceptor>
    ) : URLConnectionHTTPRequest(
        method,
        url,
        headers,
        bs,
        type,
        subType,
        mediaType,
        responseType,
        connectTimeout,
        readTimeout,
        interceptors
    ) {

        override fun openConnection(url: URL): HttpURLConnection {
            // The engine's openConnection returns a URLConnection, so it is cast to the
            // HttpURLConnection the base class works with; a connection of another kind would
            // throw ClassCastException.
            return httpEngine.openConnection(url) as HttpURLConnection
        }

    }

    override fun request(
        method: String,
        url: URL,
        headers: Map<String, String>,
        bs: ByteArray?,
        type: RequestType,
        subType: RequestSubType,
        mediaType: RequestMediaType,
        responseType: ResponseType,
        connectTimeout: Int,
        readTimeout: Int,
        interceptors: List<HTTPInterceptor>
    ): EngineRequest {
        return EngineRequest(
            method,
            url,
            headers,
            bs,
            type,
            subType,
            mediaType,
            responseType,
            connectTimeout,
            readTimeout,
            interceptors
        )
    }

    companion object : HTTPClient.Provider {

        /**
         * Stays null until the first getSharedInstance call, then holds that client for all later
         * calls, whatever context they pass.
         */
        private var instance : HttpEngineClient? = null

        // Lazily creates one client bound to the application context
        override fun getSharedInstance(context: Context) : HTTPClient {
            return instance ?: HttpEngineClient(context.applicationContext).also { instance = it }
        }

    }
}
