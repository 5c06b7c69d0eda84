/*
 * Sends an HTTP request through a list of interceptors and lets them change both the request and
 * the response. open() gives each interceptor a mutable copy of the request and hands the edited
 * copy back through finish. It then fetches the response, or reuses one stored by update, and
 * passes a mutable copy of it through the same interceptors. Subclasses supply the transport
 * through fetchResponse, abort and close. open may run only once per instance. The opened flag and
 * any stored response are state shared between open and update.
 */
package com.valsafen.android.internal.network2

import android.util.Log
import com.valsafen.android.api.network.http.CompleteHTTPResponse
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.HTTPRequest
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import com.valsafen.android.internal.flow.LoggerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.flowOf
import java.net.URL

/**
 * Base class for different implementations of HTTP requests. The [open] function lets the
 * interceptors modify the request and the response.
 */
abstract class InterceptableRequest(
    override var method: String,
    override var url: URL,
    override var headers: Map<String, String>,
    override var body: ByteArray? = null,
    override val type: RequestType = RequestType.UNKNOWN,
    override val subType: RequestSubType = RequestSubType.UNKNOWN,
    override val mediaType: RequestMediaType = RequestMediaType.UNKNOWN,
    override val responseType: ResponseType = ResponseType.UNKNOWN,
    override var connectTimeout: Int = 30000,
    override var readTimeout: Int = 30000,
    private val interceptors: List<HTTPInterceptor> = emptyList()
) : HTTPRequest, AutoCloseable {

    /**
     * Fetch the response for the request
     */
    abstract suspend fun fetchResponse(): HTTPResponseImpl

    /**
     * Called when passing the response through the interceptors fails.
     */
    abstract fun abort()

    /** Close the connection */
    override fun close() = close(null)

    /**
     * Subclasses release the connection here; the parameterless close from AutoCloseable forwards
     * to this with a null reason.
     */
    abstract fun close(reason: String? = null)

    /** The scope of the coroutine in which the network is happening */
    val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Transform the [HTTPRequest] into a [InterceptableHTTPRequestImpl]
     */
    fun toInterceptable(): InterceptableHTTPRequestImpl {
        return InterceptableHTTPRequestImpl(
            method,
            url,
            headers,
            body,
            type,
            subType,
            mediaType,
            responseType,
            connectTimeout,
            readTimeout
        )
    }

    /**
     * Set by update when a complete response is supplied; open then runs it through the response
     * interceptors instead of calling fetchResponse.
     */
    private var response : HTTPResponseImpl? = null

    private var opened = false

    /**
     * Open the HTTP connection and allow interceptors to modify the parameters of the request.
     */
    suspend fun open(): HTTPResponseImpl {
        // The work runs on Dispatchers.IO through ioScope, and the caller suspends until it
        // finishes; exceptions thrown inside the async block are rethrown by await.
        return ioScope.async {
            // A second call to open on the same instance throws before any interceptor runs.
            if (opened) {
                throw IllegalStateException("Request is already opened")
            }
            opened = true
            // With no interceptors the request is sent unchanged and the opening log line is
            // skipped.
            if (interceptors.isNotEmpty()) {
                val interceptable = toInterceptable()
                interceptors.forEach {
                    it.onRequest(interceptable)
                }
                interceptable.finish(this@InterceptableRequest)
                if (LoggerImpl.isTagEnabled("THEO_HTTP")) {
                    val message = with(url) { "Opening [$method] connection to [$this] - headers: $headers" }
                    Log.v("THEO_HTTP", message)
                    LoggerImpl.dispatchLog(2, "THEO_HTTP", message)
                }
            }
            (response ?: fetchResponse()).let { resp ->
                if (interceptors.isEmpty()) resp
                else try {
                    resp.toInterceptable().also { mutable ->
                        interceptors.forEach {
                            it.onResponse(mutable)
                        }
                    }.finish()
                } catch (e: Exception) {
                    // Any failure in a response interceptor or while finishing the copy calls
                    // abort before the exception is rethrown to the caller.
                    abort()
                    throw e
                }
            }
        }.await()
    }

    fun update(
        method: String,
        url: URL,
        headers: Map<String, String>,
        requestBody: ByteArray? = null,
        response: CompleteHTTPResponse? = null,
        connectionTimeout: Int,
        readTimeout: Int
    ) {
        this.method = method
        this.url = url
        this.headers = headers
        body = requestBody

        connectTimeout = connectionTimeout
        this@InterceptableRequest.readTimeout = readTimeout

        // The supplied body becomes a flow with a single element, so readers receive it as one
        // chunk.
        this.response = response?.let { HTTPResponseImpl(
            request = it.request,
            url = it.url,
            headers = it.headers,
            status = it.status,
            statusText = it.statusText,
            body = ResponseBody.ByteFlow(flow = flowOf(it.body))
        ) }
    }
}
