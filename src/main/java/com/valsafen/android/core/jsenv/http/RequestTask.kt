/*
 * Runs one HTTP request described by RequestOptions and reports the outcome in a RequestResult
 * rather than throwing. execute registers an abort listener, turns the flat header list into a
 * map, adds a default Content-Type, encodes the body, opens an InterceptableRequest through the
 * network, then copies the URL, headers, status and a body stream reader into the result. The
 * abort listener and the catch block share the request variable and the result, so an abort after
 * the request opens closes it and stops the body reader. Any exception, including an already
 * aborted controller, ends up in result.error with an ErrorType.
 */
package com.valsafen.android.core.jsenv.http

import android.util.Log
import com.valsafen.android.core.jsenv.AbortController
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.network2.HTTPResponseImpl
import com.valsafen.android.internal.network2.InterceptableRequest
import java.net.URL
import java.nio.charset.Charset
import java.util.Locale

class RequestTask(private val options: RequestOptions, private val requestId: String, private val abortController: AbortController, private val network: DefaultNetwork) {

    /**
     * Used both in the text/plain header and to encode bodyString, so the declared charset matches
     * the bytes sent.
     */
    private val CHARSET: Charset = Charset.defaultCharset()

    /**
     * Errors from aborting are only logged, so the abort listener still goes on to close the
     * request.
     */
    private fun abortBodyStreamReaderThread(result: RequestResult) {
        try {
            result.bodyStreamReaderThread?.abort()
        } catch (e: Exception) {
            if (LoggerImpl.isTagEnabled(LOG_TAG)) {
                val message = "Aborted Stream Reader Thread: [" + result.url + "]"
                Log.w(LOG_TAG, message)
                LoggerImpl.dispatchLog(Log.WARN, LOG_TAG, message)
            }
        }
    }

    /**
     * String bodies are checked first: a caller's Content-Type is validated only for them, and
     * byte bodies get octet-stream only when no type was given; empty bodies leave the headers
     * untouched.
     */
    private fun handleContentTypeHeader(headers: MutableMap<String,String>, contentType: String?) {
        if(options.bodyString?.isNotEmpty() == true) {
            if(contentType == null) {
                headers["Content-Type"] = "text/plain;charset=" + CHARSET.name()
            } else {
                assertCorrectContentTypeHeader(contentType)
            }
        } else if(options.bodyByteBuffer?.limit()?:0 > 0 && contentType == null){
            headers["Content-Type"] = "application/octet-stream"
        }
    }

    /**
     * Flattens the map into alternating key and value, e.g. {"A":"1","B":"2"} gives
     * ["A","1","B","2"] in the map's iteration order.
     */
    private fun headersToArray(headers: Map<String, String>): Array<String> {
        val array = ArrayList<String>()
        for (entry in headers.entries) {
            val key = entry.key
            val value = entry.value
            array.add(key)
            array.add(value)
        }
        return array.toTypedArray()
    }

    suspend fun execute(): RequestResult {
        val result = RequestResult(requestId)
        var request: InterceptableRequest? = null

        // Until createInterceptableRequest returns, request is null, so an abort before then skips
        // the close call.
        abortController.addAbortListener {
            if (LoggerImpl.isTagEnabled(LOG_TAG)) {
                val message = "Aborting HTTP request: [" + options.url + "]"
                Log.w(LOG_TAG, message)
                LoggerImpl.dispatchLog(Log.WARN, LOG_TAG, message)
            }
            abortBodyStreamReaderThread(result)
            request?.close("abort")
        }

        try {
            if (abortController.isAborted()) {
                throw IllegalStateException("aborted")
            }
            val targetUrl = URL(options.url)

            val headers: MutableMap<String,String> = HashMap()
            var contentType: String? = null
            var i = 0
            // Reads pairs only while a value follows the key, so with 5 entries i takes 0 and 2
            // and the last key is dropped; a repeated key keeps its later value and contentType
            // keeps the last Content-Type of any letter case.
            while (i < options.headers.size - 1) {
                val key = options.headers[i]
                val value = options.headers[i + 1]
                headers[key] = value
                if ("Content-Type".equals(key, ignoreCase = true)) {
                    contentType = value
                }
                i += 2
            }
            if(options.omitCookies) {
                // An empty Cookie value is sent when cookies are to be left out.
                headers["Cookie"] = ""
            }

            handleContentTypeHeader(headers, contentType)

            // A non-empty byte buffer wins over bodyString; get copies limit() bytes from the
            // buffer's position and advances it.
            val bodyArr = if(options.bodyByteBuffer?.limit()?:0 > 0) {
                val byteArray = ByteArray(options.bodyByteBuffer?.limit()?:0)
                options.bodyByteBuffer?.get(byteArray)
                byteArray
            } else if(options.bodyString?.isNotEmpty() == true){
                options.bodyString?.toByteArray(CHARSET)
            } else {
                null
            }

            request = network.createInterceptableRequest(options.method, targetUrl, headers, bodyArr,
                    options.type, options.subType, options.mediaType, options.responseType,
                    options.connectTimeout, options.readTimeout)

            // A response of another type raises ClassCastException, which the catch below turns
            // into an error result.
            val response = request.open() as HTTPResponseImpl

            val urlString = response.url.toString()
            result.url = urlString
            result.headers = headersToArray(response.headers)
            result.statusCode = response.status
            result.statusText = response.statusText

            val responseStream = response.getBodyAsFlow()
            // The body is not read here; the caller consumes it through this reader, which abort
            // can also stop.
            result.bodyStreamReaderThread = HttpStreamReaderThread(urlString, responseStream)

            // Statuses above 300 are only logged and the same result is returned either way; 300
            // itself is not logged.
            return if (result.statusCode > 300) {
                if (LoggerImpl.isTagEnabled(LOG_TAG)) {
                    val message = "HTTP request Failed: [" + options.url + "], code: [" + result.statusCode + "], text: [" + result.statusText + "]"
                    Log.w(LOG_TAG, message)
                    LoggerImpl.dispatchLog(Log.WARN, LOG_TAG, message)
                }
                result
            } else {
                result
            }
        } catch (e: Exception) {
            if (LoggerImpl.isTagEnabled(LOG_TAG)) {
                val message = "HTTP request Failed: [" + options.url + "], error: " + e.message
                Log.w(LOG_TAG, message)
                LoggerImpl.dispatchLog(Log.WARN, LOG_TAG, message)
            }
            request?.close("exception: "+ e.message)
            result.error = e
            result.errorType = ErrorType.fromException(e)
            return result
        }
    }

    companion object {
        private const val LOG_TAG = "THEO_HTTP"

        /**
         * Passes null values and values without charset; otherwise charset must be utf-8,
         * optionally quoted, followed by a comma, semicolon or the end, so "text/plain;
         * charset=UTF-8" passes and "charset=utf-8x" throws, which execute reports as an error.
         */
        fun assertCorrectContentTypeHeader(contentHeaderValue: String?) {
            if(contentHeaderValue == null) return
            if(contentHeaderValue.lowercase(Locale.ROOT).contains("charset=")) {
                if(!Regex(".*charset=[\"]?utf-8[\"]?([,;]|\$).*").containsMatchIn(contentHeaderValue.lowercase(Locale.ROOT))) {
                    throw IllegalArgumentException("Invalid Content-Type header given, charset needs to be omitted or equal utf-8")
                }
            }
        }
    }
}
