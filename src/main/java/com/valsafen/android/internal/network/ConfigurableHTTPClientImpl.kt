/*
 * Picks an HTTPClient provider from the options and the device, and keeps that provider's shared
 * instance in client. The choice is made once at construction and again each time options is set
 * to a different value. Every request is passed on unchanged to the client selected at that
 * moment.
 */
package com.valsafen.android.internal.network

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.ext.SdkExtensions
import android.util.Log
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import com.valsafen.android.internal.cronet.CronetHttpClient
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.http.HttpEngineClient
import com.valsafen.android.internal.network.http.ConfigurableHTTPClient
import com.valsafen.android.internal.network.http.HTTPClient
import com.valsafen.android.internal.network2.InterceptableRequest
import java.net.URL

/*
  This class makes a choice between an HttpEngine, a CronetEngine and a URLConnection HTTP client, depending on the OS version and settings
 */
class ConfigurableHTTPClientImpl @JvmOverloads constructor(
    private val context: Context,
    options: ConfigurableHTTPClient.Options = ConfigurableHTTPClient.Options()
) : ConfigurableHTTPClient {
    @SuppressLint("ObsoleteSdkInt")
    fun selectProvider(options: ConfigurableHTTPClient.Options): HTTPClient.Provider {
        // The order of checks sets priority: HttpEngine first, then Cronet, then URLConnection.
        // With useHttpEngine false, the first two branches are skipped and URLConnection is always
        // used.
        val provider: HTTPClient.Provider
        // Check availability of the CronetEngine, depending on whether HttpEngine is supported
        if (options.useHttpEngine && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S) >= 7) {
            // The choice is logged to logcat and to the dispatched log only when the tag is
            // enabled.
            if (LoggerImpl.isTagEnabled("THEO_HTTP")) {
                Log.v("THEO_HTTP", "Using HttpEngine")
                LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_HTTP", "Using HttpEngine")
            }
            provider = HttpEngineClient
        } else if (options.useHttpEngine && CronetHttpClient.CronetHttpClientProvider.isAvailable(context)) {
            if (LoggerImpl.isTagEnabled("THEO_HTTP")) {
                Log.v("THEO_HTTP", "Using CronetEngine")
                LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_HTTP", "Using CronetEngine")
            }
            provider = CronetHttpClient.CronetHttpClientProvider
        } else {
            if (LoggerImpl.isTagEnabled("THEO_HTTP")) {
                Log.v("THEO_HTTP", "Using URLConnection")
                LoggerImpl.dispatchLog(Log.VERBOSE, "THEO_HTTP", "Using URLConnection")
            }
            // The fully qualified name is needed because that class shares this class's simple
            // name.
            provider = com.valsafen.android.internal.http2.ConfigurableHTTPClientImpl
        }
        return provider
    }

    /**
     * This initializer runs at construction with the constructor's options, so a client exists
     * before any request is made.
     */
    private var client: HTTPClient = selectProvider(options).getSharedInstance(context)

    override var options: ConfigurableHTTPClient.Options = options
        set(value) {
            // When the new options equal the current ones, the existing client is kept and no
            // provider is selected again.
            if (field == value) {
                return
            }
            field = value
            // The field is updated before the new client is chosen, so options and client match
            // once the setter returns.
            client = selectProvider(value).getSharedInstance(context)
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
        readTimeout: Int,
        interceptors: List<HTTPInterceptor>
    ): InterceptableRequest {
        return client.request(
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
}
