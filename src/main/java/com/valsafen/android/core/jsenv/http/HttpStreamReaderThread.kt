/*
 * Pushes a response body, given as a Flow of byte chunks, into a buffer shared with a JS stream
 * source. start binds the bridge and launches one IO coroutine. That coroutine copies each chunk
 * into the buffer piece by piece, calls onBytes after each piece and calls onClose at the end.
 * abort and cancelFromJs set volatile flags that the copy loop checks before every piece. An abort
 * is reported through onError as ABORT, while a JS cancel ends the stream without any callback.
 */
package com.valsafen.android.core.jsenv.http

import android.util.Log

import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.mediacodec.metrics.HespMetricsCollector

import java.nio.ByteBuffer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class HttpStreamReaderThread(
    private val url: String,
    private val body: Flow<ByteArray>
) {
    private val ioScope = CoroutineScope(Dispatchers.IO)
    @Volatile
    private var canceledFromJs = false
    private var jsStreamSourceBridge: JsStreamSourceBridge? = null
    private var sharedByteBuffer: ByteBuffer? = null
    private var started: Boolean = false
    @Volatile
    private var aborted: Boolean = false

    /**
     * Runs on the IO coroutine once per chunk. The network helper is told of a connection for the
     * chunk's duration and of the disconnect in finally, even when the copy is interrupted.
     */
    internal fun sendData(data: ByteArray) {
        AppContextHelper.getSingleTon().networkHelper.onConnect()
        try {
            var readStartMs = System.currentTimeMillis()
            val sharedByteBuffer = this.sharedByteBuffer!!
            var position = 0
            while (position < data.size) {
                if (aborted) {
                    if (LoggerImpl.isTagEnabled("THEO_HTTP")) {
                        val message = "HTTP StreamReader aborted: [$url]"
                        Log.w("THEO_HTTP", message)
                        LoggerImpl.dispatchLog(5, "THEO_HTTP", message)
                    }
                    // The exception ends body.collect and is caught in start's handler, which
                    // reports ABORT.
                    throw InterruptedException("aborted")
                } else if (canceledFromJs || jsStreamSourceBridge == null) {
                    if (LoggerImpl.isTagEnabled("THEO_HTTP")) {
                        val message = "HTTP StreamReader cancelled: [$url]"
                        Log.w("THEO_HTTP", message)
                        LoggerImpl.dispatchLog(5, "THEO_HTTP", message)
                    }
                    throw InterruptedException("cancelled")
                } else {
                    // rewind moves the position to 0 and keeps the limit, so each piece overwrites
                    // the buffer from its start. JS can read a piece only until the next one
                    // replaces it.
                    sharedByteBuffer.rewind()

                    // Write as many bytes as fit into the shared buffer
                    val readCount = (data.size - position).coerceAtMost(sharedByteBuffer.remaining())
                    sharedByteBuffer.put(data, position, readCount)
                    position += readCount

                    // Notify JS of new byte availability
                    jsStreamSourceBridge?.onBytes(readCount)
                    // Capture duration of reading shared buffer
                    val readEndMs = System.currentTimeMillis()
                    // The measured time spans successive onBytes calls, so it includes the time JS
                    // spends handling each piece.
                    HespMetricsCollector.getCollector().updateReadTimeMs(
                        readEndMs - readStartMs
                    )
                    readStartMs = readEndMs
                }
            }
        } finally {
            AppContextHelper.getSingleTon().networkHelper.onDisconnect()
        }
    }

    /**
     * Shares the lock with start, so an abort that lands before start makes start report ABORT
     * instead of launching.
     */
    @Synchronized
    fun abort() {
        aborted = true
    }

    @Synchronized
    fun cancelFromJs() {
        canceledFromJs = true
    }

    @Synchronized
    fun start(jsStreamSourceBridge: JsStreamSourceBridge) {
        if (aborted) {
            if (LoggerImpl.isTagEnabled("THEO_HTTP")) {
                val message = "HTTP StreamReader error: [$url] - Fetch already aborted"
                Log.w("THEO_HTTP", message)
                LoggerImpl.dispatchLog(5, "THEO_HTTP", message)
            }
            jsStreamSourceBridge.onError(ErrorType.ABORT, "Fetch already aborted")
            return
        }
        if (!started) {
            this.jsStreamSourceBridge = jsStreamSourceBridge
            sharedByteBuffer = jsStreamSourceBridge.buffer
            started = true
            ioScope.launch {
                try {
                    body.collect { bytes ->
                        sendData(bytes)
                    }
                    // Called only after every chunk has been written without interruption.
                    jsStreamSourceBridge.onClose()
                } catch (exception: Exception) {
                    // Only unexpected failures are logged; aborts and JS cancels are intentional.
                    if (!aborted && !canceledFromJs) {
                        if (LoggerImpl.isTagEnabled("THEO_HTTP")) {
                            val message = "HTTP StreamReader error: [$url] - ${exception.message}"
                            Log.w("THEO_HTTP", message)
                            LoggerImpl.dispatchLog(5, "THEO_HTTP", message)
                        }
                    }
                    // A JS cancel produces no error callback, and an abort takes precedence over
                    // the exception's own type.
                    if (!canceledFromJs) {
                        val errorType =
                            if (aborted) ErrorType.ABORT else ErrorType.fromException(exception)
                        jsStreamSourceBridge.onError(errorType, exception.message)
                    }
                }
            }
        }
    }
}
