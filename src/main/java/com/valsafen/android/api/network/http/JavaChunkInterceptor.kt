/*
 * Lets callback-style code implement ChunkInterceptor: onChunk wraps a CompletableDeferred in a
 * JavaCallback, passes it to onChunkAsync, and suspends until the callback completes it with the
 * new chunk.
 */
package com.valsafen.android.api.network.http

import com.valsafen.android.api.util.JavaCallback
import com.valsafen.android.api.util.deferredToCallback
import kotlinx.coroutines.CompletableDeferred

interface JavaChunkInterceptor: ChunkInterceptor {
    fun onChunkAsync(chunk: ByteArray, callback: JavaCallback<ByteArray>)
    override suspend fun onChunk(chunk: ByteArray): ByteArray {
        val deferred = CompletableDeferred<ByteArray>()
        onChunkAsync(chunk, deferredToCallback(deferred))
        // If the callback is never invoked, this await never returns.
        return deferred.await()
    }
}
