/*
 * Implements HTTPResponse for a fully received response: the constructor values are exposed
 * unchanged as the interface properties, and the whole body is held as one byte array.
 */
package com.valsafen.android.api.network.http

import java.net.URL

class CompleteHTTPResponse(request: HTTPRequest,
         url: URL,
         headers: Map<String, String>,
         status: Int, statusText: String?,
         val body: ByteArray): HTTPResponse {

    override val request: HTTPRequest = request
    override val url: URL = url
    override val headers: Map<String, String> = headers
    override val status: Int = status
    override val statusText: String? = statusText
}
