/*
 * Holds a finished HTTP response whose body can be read exactly once, as a byte array, a flow or a
 * stream, each through takeBody, which clears the stored body. toInterceptable also takes the
 * body, so afterwards this object cannot yield it again; the new interceptable response gets a
 * copy of the headers map.
 */
package com.valsafen.android.internal.network2

import com.valsafen.android.api.network.http.HTTPRequest
import com.valsafen.android.api.network.http.HTTPResponse

import java.io.IOException
import java.io.InputStream
import java.net.URL



import kotlinx.coroutines.flow.Flow

class HTTPResponseImpl(
    override val request: HTTPRequest,
    override val url: URL,
    override val headers: Map<String, String>,
    override val status: Int,
    override val statusText: String?,
    body: ResponseBody
) : HTTPResponse {

    private var body: ResponseBody? = body

    // The body can be consumed only once.
    fun takeBody(): ResponseBody {
        val body = this.body ?: error("Response body already consumed")
        // Clearing before returning makes any later takeBody, getBody, getBodyAsFlow,
        // getBodyAsStream or toInterceptable call throw IllegalStateException.
        this.body = null
        return body
    }

    suspend fun getBody(): ByteArray {
        return takeBody().toByteArray()
    }

    /**
     * The default buffer is 64 * 1024 = 65536 and is passed straight to the body's own conversion.
     */
    fun getBodyAsFlow(bufferSize: Int = 64 * 1024): Flow<ByteArray> {
        return takeBody().toFlow(bufferSize)
    }

    @Throws(IOException::class)
    fun getBodyAsStream(bufferSize: Int = 64 * 1024): InputStream {
        return takeBody().toInputStream(bufferSize)
    }

    fun toInterceptable(): InterceptableHTTPResponseImpl {
        return InterceptableHTTPResponseImpl(
            request,
            url,
            headers.toMap(),
            status,
            statusText,
            takeBody()
        )
    }
}
