/*
 * Starts requests for the JS environment and returns an AbortController for each one. A data: URL
 * is answered at once on the calling thread by decoding its base64 payload into a synthetic 200
 * result. Any other URL runs a RequestTask on an IO coroutine, and the callback fires from that
 * coroutine when the task finishes.
 */
package com.valsafen.android.core.jsenv.http

import android.util.Base64
import android.util.Log

import com.valsafen.android.core.jsenv.AbortController
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.network.DefaultNetwork

import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

class HttpClientBridge(private val network: DefaultNetwork) {

    /**
     * Group 1 captures the text after the slash and group 2 the payload. For example,
     * data:image/png;base64,AAAA gives "png" and "AAAA".
     */
    private val DATA_URL_PATTERN = "^data:.+/(.+);base64,(.*)$"
    private val COMPILED_DATA_URL_PATTERN: Pattern = Pattern.compile(DATA_URL_PATTERN)

    fun makeRequest(options: RequestOptions, requestId: String, callback: RequestResultCallback) : AbortController {
        val controller = AbortController()
        // For data URLs the callback has already run by the time the controller is returned, so
        // aborting it has no work left to stop.
        if (options.url.startsWith("data:")) {
            callback.onComplete(requestId, getDataResult(requestId, options.url))
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                callback.onComplete(requestId, RequestTask(options, requestId, controller, network).execute())
            }
        }
        return controller
    }

    private fun getDataResult(requestId: String, url: String): RequestResult {
        // Status 200 OK is set before parsing, so a failed parse still reports 200 together with
        // its error.
        val result = RequestResult(requestId)
        result.url = url
        result.statusCode = 200
        result.statusText = "OK"
        val match = COMPILED_DATA_URL_PATTERN.matcher(url)
        try {
            if (match.matches()) {
                val matchResult = match.toMatchResult()
                // Headers are a flat name/value array, and the value here is only the subtype,
                // such as "png", not the full media type.
                result.headers = arrayOf("Content-Type", matchResult.group(1)!!)
                // The payload is base64-decoded and sent as the resulting bytes.
                val data = Base64.decode(matchResult.group(2)!!, Base64.DEFAULT)
                // The whole decoded payload becomes a one-element flow, which is delivered only
                // once the reader is started.
                result.bodyStreamReaderThread = HttpStreamReaderThread(url, flowOf(data))
            } else {
                if (LoggerImpl.isTagEnabled("THEO_HTTP")) {
                    Log.w("THEO_HTTP", "Failed to parse data url.")
                    LoggerImpl.dispatchLog(5, "THEO_HTTP", "Failed to parse data url.")
                }
                result.error = Exception("Failed to parse data url.")
            }
        } catch (e: Exception) {
            if (LoggerImpl.isTagEnabled("THEO_HTTP")) {
                val message = "Failed to extract data from data url: ${e.message}"
                Log.w("THEO_HTTP", message)
                LoggerImpl.dispatchLog(5, "THEO_HTTP", message)
            }
            // Base64.decode throws IllegalArgumentException on malformed input, and that exception
            // lands here as the result's error.
            result.error = e
        }
        return result
    }
}
