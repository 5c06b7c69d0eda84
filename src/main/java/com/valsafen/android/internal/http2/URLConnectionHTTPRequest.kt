/*
 * Runs one HTTP(S) request over HttpURLConnection and turns the finished connection into an
 * HTTPResponseImpl. fetchResponse sets up and connects the connection inside runInterruptible,
 * adding cookies from the cookie handler when the caller sent no Cookie header. createResponse
 * then writes the body, handles a 3xx response by changing url and calling fetchResponse again,
 * stores the response cookies and wraps the response stream. The current connection and the body's
 * Job stay in fields, so abort, close and the stream's close can disconnect or cancel later.
 */
package com.valsafen.android.internal.http2

import android.util.Log

import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.HTTPRequest
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import com.valsafen.android.internal.network2.getCookieHeader
import com.valsafen.android.internal.network2.hostNameVerifier
import com.valsafen.android.internal.network2.storeCookiesFromHeaders
import com.valsafen.android.internal.network2.toSingleValueMap
import com.valsafen.android.internal.network2.HTTPResponseImpl
import com.valsafen.android.internal.network2.InterceptableRequest
import com.valsafen.android.internal.network2.ResponseBody
import com.valsafen.android.internal.network2.SSLContextProvider
import com.valsafen.android.internal.flow.LoggerImpl

import java.io.BufferedInputStream
import java.io.InputStream
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

import javax.net.ssl.HttpsURLConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runInterruptible

/**
 * Supports HttpURLConnection and HttpsURLConnection as a [HTTPRequest].
 */
@Suppress("BlockingMethodInNonBlockingContext")
internal open class URLConnectionHTTPRequest(
    method: String,
    url: URL,
    headers: Map<String, String>,
    body: ByteArray? = null,
    type: RequestType = RequestType.UNKNOWN,
    subType: RequestSubType = RequestSubType.UNKNOWN,
    mediaType: RequestMediaType = RequestMediaType.UNKNOWN,
    responseType: ResponseType = ResponseType.UNKNOWN,
    connectTimeout: Int = 30_000, // 30 seconds
    readTimeout: Int = 30_000,
    interceptors: List<HTTPInterceptor> = emptyList()
) : InterceptableRequest(
    method, url, headers, body, type, subType, mediaType, responseType, connectTimeout,
    readTimeout, interceptors
),
    HTTPRequest, AutoCloseable {

    /**
     * Latest opened connection. A redirect replaces it, and abort and
     * DisconnectingInputStream.close disconnect whatever it holds at that time.
     */
    private var connection: HttpURLConnection? = null
    /**
     * Counts redirects handled for the whole life of this object. It is never reset.
     */
    private var numberOfRedirections: Int = 0
    /**
     * Job of the scope that belongs to the most recent response body. close cancels it.
     */
    private var runningRequestJob: Job? = null
    /**
     * Looked up on first use. When no default handler is installed, a new CookieManager is
     * created, and its cookies stay within this request object.
     */
    private val cookieHandler: CookieHandler by lazy {
        CookieHandler.getDefault() ?: CookieManager()
    }

    companion object {
        private const val tag = "THEO_HTTP"
        /**
         * With the value 2, a third 3xx response is returned to the caller unchanged.
         */
        private const val maxRedirections = 2
    }

    /**
     * runInterruptible interrupts the blocking connect if the coroutine is cancelled, so a hung
     * connect does not hold up cancellation.
     */
    override suspend fun fetchResponse(): HTTPResponseImpl {
        return try {
            val c =
                runInterruptible {
                    val conn = openConnection(url).apply {
                        setRequestMethod(this@URLConnectionHTTPRequest.method)
                        useCaches = true
                        connectTimeout = this@URLConnectionHTTPRequest.connectTimeout
                        readTimeout = this@URLConnectionHTTPRequest.readTimeout
                        instanceFollowRedirects = true
                        // Output is enabled only for POST or PUT with a body, which is the same
                        // case in which createResponse writes the body.
                        doOutput = this@URLConnectionHTTPRequest.body != null && this@URLConnectionHTTPRequest.method in listOf("POST", "PUT")
                        for (header: Map.Entry<String, String> in this@URLConnectionHTTPRequest.headers) {
                            addRequestProperty(header.key, header.value)
                        }
                        // cookie
                        if(!this@URLConnectionHTTPRequest.headers.containsKey("Cookie")){
                            // Stored cookies are matched against the current url, which a redirect
                            // may have changed.
                            cookieHandler.getCookieHeader(this@URLConnectionHTTPRequest.url.toURI(), requestProperties)?.let {
                                addRequestProperty("Cookie", it)
                            }
                        }
                    }
                    // Assigned before connect so that abort can disconnect a connection that is
                    // still connecting.
                    connection = conn
                    conn.connect()
                    conn
                }
            val result = createResponse(c)
            result
        } catch (e: Exception) {
            // Any failure, cancellation included, disconnects the connection before the exception
            // is rethrown.
            abort()
            throw e
        }
    }

    /**
     * Cancels only the body's scope. The connection is disconnected through abort or by closing
     * the body stream.
     */
    override fun close(reason: String?) {
        runningRequestJob?.cancel("request closed with cause: $reason")
    }

    override fun abort() {
        connection?.disconnect()
    }

    /**
     * Open so that a subclass can supply the connection.
     */
    open fun openConnection(url: URL): HttpURLConnection {
        return asHttpConnection(url.openConnection())
    }

    /**
     * HTTPS connections get the shared SSL socket factory when one exists, plus the hostname
     * verifier. Schemes other than HTTP fail with IllegalArgumentException.
     */
    private fun asHttpConnection(connection: URLConnection): HttpURLConnection {
        return when (connection) {
            is HttpsURLConnection -> connection.apply {
                SSLContextProvider.getSharedInstance(null)?.let {
                    sslSocketFactory = it.socketFactory
                }
                hostnameVerifier = hostNameVerifier
            }
            is HttpURLConnection -> connection
            else -> throw IllegalArgumentException("Unsupported protocol [${url.protocol}], Only Http(s) is supported.")
        }
    }

    private suspend fun createResponse(connection: HttpURLConnection): HTTPResponseImpl {
        // The body is written after connect. The headerFields read that follows is what waits for
        // the response.
        if (method == "POST" || method == "PUT") {
            body?.let {
                connection.outputStream.write(it)
            }
        }
        val headerFields = connection.headerFields
        // On a redirect, the response of the follow-up fetch is returned, and cookies from the 3xx
        // response are not stored.
        handleRedirectionIfNeeded(headerFields)?.let { return it }
        cookieHandler.storeCookiesFromHeaders(connection.url.toURI(), connection.headerFields)
        // errorStream is non-null only for error statuses, so an error body is read instead of the
        // normal input stream.
        return HTTPResponseImpl(
            this,
            connection.url,
            connection.headerFields.toSingleValueMap(),
            connection.responseCode,
            connection.responseMessage,
            createBody(connection.errorStream ?: connection.inputStream)
        )
    }

    /**
     * Returns null unless the status is in 300..399, fewer than two redirects have been handled
     * and a Location header exists. For example, a first 302 with Location "/a" makes the counter
     * 1 and fetches "/a" resolved against url.
     */
    private suspend fun handleRedirectionIfNeeded(headerFields: Map<String, List<String>>): HTTPResponseImpl? {
        val c = connection ?: return null
        val status = c.responseCode
        if (status !in 300..399 || numberOfRedirections >= maxRedirections) {
            return null
        }
        headerFields.get("Location")?.firstOrNull()?.let {
            if (LoggerImpl.isTagEnabled(tag)) {
                val message = "Received status code [$status], with redirection URL to [$it]"
                Log.v(tag, message)
                LoggerImpl.dispatchLog(Log.VERBOSE, tag, message)
            }
            numberOfRedirections++
            c.disconnect()
            // A relative Location is resolved against the current url.
            url = URL(url, it)
            return fetchResponse()
        }
        return null
    }

    private fun createBody(stream: InputStream): ResponseBody {
        // Each body gets a new Job, and overwriting the field means close reaches only the latest
        // body.
        val responseJob = Job()
        runningRequestJob = responseJob
        return ResponseBody.ByteStream(
            DisconnectingInputStream(stream),
            CoroutineScope(Dispatchers.IO + responseJob)
        )
    }

    /**
     * Disconnects the [HttpURLConnection] when the stream is closed.
     */
    private inner class DisconnectingInputStream(stream: InputStream) :
        BufferedInputStream(stream, 64 * 1024) {
        /**
         * Disconnects the current connection before closing the 64 KiB buffer and the underlying
         * stream.
         */
        override fun close() {
            connection?.disconnect()
            super.close()
        }
    }
}
