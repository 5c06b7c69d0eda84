/*
 * Mutable description of one outgoing request, filled in before makeRequest is called. The
 * defaults are a GET with no headers, UNKNOWN classification, cookies not omitted and zero
 * timeouts.
 */
package com.valsafen.android.core.jsenv.http

import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType

import java.nio.ByteBuffer

class RequestOptions(var url: String) {
    var method = "GET"
    var headers: Array<String> = arrayOf<String>()
    var type = RequestType.UNKNOWN
    var subType = RequestSubType.UNKNOWN
    var mediaType = RequestMediaType.UNKNOWN
    var responseType = ResponseType.UNKNOWN
    var omitCookies = false
    var readTimeout = 0
    var connectTimeout = 0
    var bodyString: String? = null
    var bodyByteBuffer: ByteBuffer? = null
}
