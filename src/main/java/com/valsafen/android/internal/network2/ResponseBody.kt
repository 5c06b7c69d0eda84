/*
 * A response body held either as a flow of byte chunks or as an input stream, and convertible to a
 * byte array, a stream or a flow. Each variant does its reading in its scope, which defaults to a
 * new scope on Dispatchers.IO. InterceptableHTTPResponseImpl reuses that scope when it rewraps a
 * body.
 */
package com.valsafen.android.internal.network2

import kotlinx.coroutines.Dispatchers

import com.valsafen.android.internal.flow.toByteArray
import com.valsafen.android.internal.flow.toByteFlow
import com.valsafen.android.internal.flow.toInputStream

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow

sealed class ResponseBody(val scope: CoroutineScope) {

    abstract suspend fun toByteArray(): ByteArray
    @Throws(IOException::class)
    abstract fun toInputStream(bufferSize: Int): InputStream
    abstract fun toFlow(bufferSize: Int): Flow<ByteArray>

    class ByteFlow(
        val flow: Flow<ByteArray>,
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    ) : ResponseBody(scope) {

        override suspend fun toByteArray(): ByteArray {
            // async runs the collection on the scope's dispatcher while the caller suspends; a
            // failure inside it is rethrown by await.
            return scope.async { flow.toByteArray() }.await()
        }

        @Throws(IOException::class)
        override fun toInputStream(bufferSize: Int): InputStream {
            return flow.toInputStream(bufferSize, scope)
        }

        override fun toFlow(bufferSize: Int): Flow<ByteArray> {
            // bufferSize is ignored here, so chunk sizes stay as the source flow produced them.
            return flow
        }
    }

    class ByteStream(
        val inputStream: InputStream,
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    ) : ResponseBody(scope) {

        override suspend fun toByteArray(): ByteArray {
            // use closes the stream after reading, even when reading fails.
            return scope.async { inputStream.use { it.readBytes() } }.await()
        }

        override fun toInputStream(bufferSize: Int): InputStream {
            // An existing BufferedInputStream is returned as is to avoid double buffering, and
            // bufferSize is then not applied.
            return if (inputStream is BufferedInputStream) {
                inputStream
            } else {
                BufferedInputStream(inputStream, bufferSize)
            }
        }

        override fun toFlow(bufferSize: Int): Flow<ByteArray> {
            // Only the scope's coroutine context is passed here, not the scope itself as in
            // ByteFlow.toInputStream.
            return inputStream.toByteFlow(bufferSize, scope.coroutineContext)
        }
    }
}
