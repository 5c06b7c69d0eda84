/*
 * Wraps a received response so interceptors can change its URL, headers, status and status text
 * and stack body transformations before it is frozen. onBody and onChunk each wrap the current
 * body flow held in bodyFlow, so each transform sees the output of the ones added before it.
 * finish locks the object and builds an HTTPResponseImpl. If no transform was added, that response
 * gets the original ResponseBody; otherwise it gets a ByteFlow over the composed flow that shares
 * the original scope.
 */
package com.valsafen.android.internal.network2

import com.valsafen.android.api.network.http.BodyInterceptor
import com.valsafen.android.api.network.http.ChunkInterceptor
import com.valsafen.android.api.network.http.HTTPRequest
import com.valsafen.android.api.network.http.InterceptableHTTPResponse

import com.valsafen.android.internal.flow.toByteArray

import java.net.URL

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

class InterceptableHTTPResponseImpl(
    override val request: HTTPRequest,

    url: URL,
    headers: Map<String, String>,
    status: Int,
    statusText: String?,

    private val body: ResponseBody
) : InterceptableHTTPResponse {

    /**
     * Null until getBodyFlow first converts body. After that it holds the outermost transform in
     * the chain.
     */
    private var bodyFlow: Flow<ByteArray>? = null

    private var locked: Boolean = false

    override var url: URL = url
        set(value) {
            ensureUnlocked()
            field = value
        }

    override var headers: Map<String, String> = headers
        set(value) {
            ensureUnlocked()
            field = value
        }

    override var status: Int = status
        set(value) {
            ensureUnlocked()
            field = value
        }

    override var statusText: String? = statusText
        set(value) {
            ensureUnlocked()
            field = value
        }

    fun ensureUnlocked() {
        if (locked) {
            error("Cannot modify response after response interceptor has returned")
        }
    }

    fun currentBody(): ResponseBody {
        // Rewrapping with body.scope keeps toByteArray and toInputStream running in the original
        // scope. With no transform, the original body comes back untouched, so a ByteStream keeps
        // its stream.
        return bodyFlow?.let { ResponseBody.ByteFlow(it, body.scope) } ?: body
    }

    fun getBodyFlow(): Flow<ByteArray> {
        // Caches the flow so body is converted only once. For example, onChunk then onBody: the
        // first call turns body into flow F, onChunk sets bodyFlow to OnChunkFlow(F), and onBody
        // wraps that.
        return bodyFlow ?: body.toFlow(BUFFER_SIZE).also { bodyFlow = it }
    }

    internal fun finish(): HTTPResponseImpl {
        if (locked) {
            error("Response has already been consumed")
        }
        // The lock is set before the HTTPResponseImpl is built, so a second finish throws even if
        // this one fails.
        locked = true
        return HTTPResponseImpl(request, url, headers, status, statusText, currentBody())
    }

    override fun onBody(bodyInterceptor: BodyInterceptor) {
        ensureUnlocked()
        val previousBody = getBodyFlow()
        // The whole previous flow is collected into one array, given to the interceptor and
        // emitted as a single element. Any later onChunk therefore sees exactly one chunk, the
        // full body.
        bodyFlow = flow { emit(bodyInterceptor.onBody(previousBody.toByteArray())) }
    }

    override fun onChunk(chunkInterceptor: ChunkInterceptor) {
        ensureUnlocked()
        // Each chunk passes through the interceptor as it arrives, with no buffering of the whole
        // body.
        bodyFlow = OnChunkFlow(getBodyFlow(), chunkInterceptor)
    }

    private class OnChunkFlow(
        private val previousBody: Flow<ByteArray>,
        private val chunkInterceptor: ChunkInterceptor
    ) : Flow<ByteArray> {

        override suspend fun collect(collector: FlowCollector<ByteArray>) {
            previousBody.collect(OnChunkCollector(collector, chunkInterceptor))
        }

        private class OnChunkCollector(
            private val collector: FlowCollector<ByteArray>,
            private val chunkInterceptor: ChunkInterceptor
        ) : FlowCollector<ByteArray> {

            override suspend fun emit(value: ByteArray) {
                // Produces one output per input chunk, in the same order.
                collector.emit(chunkInterceptor.onChunk(value))
            }
        }
    }

    companion object {
        /**
         * Buffer size given to body.toFlow when the first transform is added.
         */
        private const val BUFFER_SIZE: Int = 64 * 1024
    }
}
