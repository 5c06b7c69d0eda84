package com.valsafen.android.api.network.http

import java.net.URL

/**
 * A request that an [HTTPInterceptor] may change before it is sent, or answer itself.
 */
interface InterceptableHTTPRequest : HTTPRequest {
    override var method: String
    override var url: URL
    override var headers: Map<String, String>
    override var body: ByteArray?
    override var connectTimeout: Int
    override var readTimeout: Int

    /** Answers the request with [response] instead of sending it. */
    fun respondWith(response: CompleteHTTPResponse)
}
