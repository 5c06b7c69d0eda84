/*
 * Maps one chunk of bytes to a replacement array, suspending until it is ready.
 */
package com.valsafen.android.api.network.http

interface ChunkInterceptor {
    suspend fun onChunk(chunk: ByteArray): ByteArray
}
