package com.valsafen.android.api.network.http

import java.net.URL

/**
 * A response that an [HTTPInterceptor] may change before the player reads it.
 */
interface InterceptableHTTPResponse : HTTPResponse {
    override var url: URL
    override var headers: Map<String, String>
    override var status: Int
    override var statusText: String?

    /** Has [bodyInterceptor] transform the whole body. */
    fun onBody(bodyInterceptor: BodyInterceptor)

    /** Has [chunkInterceptor] transform the body chunk by chunk. */
    fun onChunk(chunkInterceptor: ChunkInterceptor)
}
