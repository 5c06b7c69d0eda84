/*
 * Declares the contract for sending HTTP requests and for getting a shared client for a Context. A
 * request returns an InterceptableRequest rather than a response, and its type, subtype, media
 * type and response type default to UNKNOWN.
 */
package com.valsafen.android.internal.network.http

import android.content.Context
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import com.valsafen.android.internal.network2.InterceptableRequest
import java.net.URL

interface HTTPClient {
    interface Provider {
        fun getSharedInstance(context: Context): HTTPClient
    }

    /**
     * Only method, url and headers are required; both timeouts default to 30000 and interceptors
     * to an empty list.
     */
    fun request(
        method: String,
        url: URL,
        headers: Map<String, String>,
        body: ByteArray? = null,
        type: RequestType = RequestType.UNKNOWN,
        subType: RequestSubType = RequestSubType.UNKNOWN,
        mediaType: RequestMediaType = RequestMediaType.UNKNOWN,
        responseType: ResponseType = ResponseType.UNKNOWN,
        connectTimeout: Int = 30000,
        readTimeout: Int = 30000,
        interceptors: List<HTTPInterceptor> = emptyList(),
    ): InterceptableRequest
}
