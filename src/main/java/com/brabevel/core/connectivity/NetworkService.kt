/*
 * Performs HTTP requests for native code (submitHttp is marked for JNI access) and turns each
 * outcome into a native ApiResponse handle. submitHttp checks the URL, maps the integer method
 * code to a verb and sends a JSON body when data isn't blank. It then blocks on OkHttp until a
 * response or an exception arrives. A success body is read as plain or gzip-decoded UTF-8 text.
 * Non-2xx responses and thrown errors become failure responses, so callers always get a handle
 * back.
 */
package com.brabevel.core.connectivity

import android.webkit.URLUtil
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

@JniAccess(method = ["submitHttp"], source = ["NetworkServiceWrapper.h"])
class NetworkService {

    companion object {
        init {
            Pointr.loadLibrary()
        }
        private val JSON: MediaType = "application/json; charset=utf-8".toMediaType()
    }

    val executor: Executor = Executors.newSingleThreadExecutor()

    /**
     * One client serves every call, so connections can be reused; the 180-second limits apply
     * separately to connect, read and write.
     */
    val client = OkHttpClient.Builder()
        .connectTimeout(180, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .readTimeout(180, TimeUnit.SECONDS)
        .writeTimeout(180, TimeUnit.SECONDS)
        .build()

    /**
     * Created during construction, after the companion has loaded the native library.
     */
    val cppSharedPtr: CppSharedPtr = create0()

    private external fun create0(): CppSharedPtr

    @JniAccess(method = ["submitHttp"], source = ["NetworkServiceWrapper.hpp"])
    fun submitHttp(url: String, method: Int = PTRHttpMethod.Get, data: String, headers: Map<String, String> = emptyMap()): CppSharedPtr {
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            val errorMessage = "Not a valid https url: ${url}"
            Plog.e(errorMessage)
            val apiResponse = ApiResponse(errorMessage, errorMessage, 0)
            return apiResponse.cppResponse
        }

        // Whitespace-only data also sends no body; OkHttp refuses a null body for POST or PUT and
        // a body for GET, and that refusal lands in the catch below.
        val requestBody = if (data.isBlank()) null else data.toRequestBody(JSON)
        // Any unknown code falls back to GET; for example, 7 sends GET.
        val httpMethod = when (method) {
            PTRHttpMethod.Post -> "POST"
            PTRHttpMethod.Delete -> "DELETE"
            PTRHttpMethod.Put -> "PUT"
            else -> "GET"
        }
        return try {
            val request = Request.Builder()
                .url(url)
                .method(httpMethod, requestBody).apply {
                    for ((key, value) in headers) {
                        addHeader(key, value)
                    }
                }
                .build()
            val startTime = System.currentTimeMillis()
            // execute blocks the calling thread until the response arrives or a timeout throws.
            val response = client.newCall(request).execute()
            // Covers codes 200 to 299, and the client has already followed any redirects.
            if (!response.isSuccessful) {
                val errorMessage = "Network request failed: ${response.message + " code: " + response.code} for url: ${url}"
                Plog.e(errorMessage)
                // Closed here because the body is never read on this path.
                response.close()
                // The HTTP reason phrase becomes the error, the real status code is kept, and the
                // debug text stays empty.
                ApiResponse(error = response.message, statusCode = response.code).cppResponse
            } else {
                val contentEncoding = response.headers["Content-Encoding"]
                val responseBody = contentEncoding.run {
                    if (this == null) {
                        response.body?.string() ?: ""
                    } else if (equals("gzip", true)) {
                        GZIPInputStream(response.body?.byteStream()).use { inputStream -> inputStream.readBytes().toString(Charsets.UTF_8) }
                    } else {
                        // Any other encoding is read as text without decompression, or as empty
                        // text if there is no body.
                        response.body?.string() ?: response.body?.string() ?: ""
                    }
                }
                Plog.v("Network request completed in ${System.currentTimeMillis() - startTime}ms for content encoding: ${contentEncoding} with code: ${response.code} url: ${url}")
                ApiResponse(responseBody, statusCode = response.code).cppResponse
            }
        } catch (e: Throwable) {
            val errorMessage = "Network request failed: ${e.toString()} for url: ${url}"
            Plog.e(errorMessage)
            // Uses "unknown" when the exception carries no message.
            ApiResponse(error = e.message ?: "unknown").cppResponse
        }
    }
}
