/*
 * Implements Network by keeping a list of HTTP interceptors and sending requests through a
 * ConfigurableHTTPClient. Setting configuration converts its useHttpEngine flag into client
 * options.
 */
package com.valsafen.android.internal.network

import com.valsafen.android.api.network.Network
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import com.valsafen.android.api.player.NetworkConfiguration
import com.valsafen.android.internal.http2.ConfigurableHTTPClientImpl
import com.valsafen.android.internal.network.http.ConfigurableHTTPClient
import com.valsafen.android.internal.network2.InterceptableRequest
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Unless a client is passed in, ConfigurableHTTPClientImpl.instance is used.
 */
class DefaultNetwork(configuration: NetworkConfiguration? = null, private val client: ConfigurableHTTPClient = ConfigurableHTTPClientImpl.instance) : Network {
    /**
     * CopyOnWriteArrayList lets interceptors be added or removed while requests are being created,
     * without concurrent modification errors.
     */
    private val interceptors = CopyOnWriteArrayList<HTTPInterceptor>()

    var configuration: NetworkConfiguration? = null
        set(value) {
            field = value
            // A null configuration, or a missing flag, turns HttpEngine off.
            val useHttpEngine = value?.useHttpEngine ?: false
            client.options = ConfigurableHTTPClient.Options(useHttpEngine)
        }

    init {
        // Assigning through the setter applies the client options during construction, not just on
        // later changes.
        this.configuration = configuration
    }

    /**
     * Adds the specified interceptor to the list of HTTP interceptors.
     */
    override fun addHTTPInterceptor(interceptor: HTTPInterceptor) {
        interceptors.add(interceptor)
    }

    fun createInterceptableRequest(
        method: String,
        url: URL,
        headers: Map<String, String>,
        body: ByteArray? = null,
        type: RequestType = RequestType.UNKNOWN,
        subType: RequestSubType = RequestSubType.UNKNOWN,
        mediaType: RequestMediaType = RequestMediaType.UNKNOWN,
        responseType: ResponseType = ResponseType.UNKNOWN,
        connectTimeout: Int = 30000,
        readTimeout: Int = 30000
    ): InterceptableRequest {
        // The interceptor list is copied per request, so adding or removing an interceptor later
        // does not change a request that was already created.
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
            CopyOnWriteArrayList(interceptors)
        )
    }

    /**
     * Removes the given interceptor from the list of HTTP interceptors.
     */
    override fun removeHTTPInterceptor(interceptor: HTTPInterceptor) {
        interceptors.remove(interceptor)
    }
}
