package com.brabevel.core.connectivity

import android.webkit.URLUtil
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess
import ha.B_2
import ha.C_2
import ha.x_2
import ha.z_2
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

@JniAccess(method = "submitHttp", source = "NetworkServiceWrapper.h")
class NetworkService {

    companion object {
        init {
            Pointr.loadLibrary()
        }
        private val JSON: x_2 = x_2.e.a("application/json; charset=utf-8")
    }

    val executor: Executor = Executors.newSingleThreadExecutor()

    val client = z_2.a_2()
        .e(180, TimeUnit.SECONDS)
        .j(true)
        .k(true)
        .Q(180, TimeUnit.SECONDS)
        .R(180, TimeUnit.SECONDS)
        .c()

    val cppSharedPtr: CppSharedPtr = create0()

    private external fun create0(): CppSharedPtr

    @JniAccess(method = "submitHttp", source = "NetworkServiceWrapper.hpp")
    fun submitHttp(url: String, method: Int = PTRHttpMethod.Get, data: String, headers: Map<String, String> = emptyMap()): CppSharedPtr {
        // Only http and https URLs reach the client; anything else returns a failure with status 0
        // instead of throwing.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            val errorMessage = "Not a valid https url: ${url}"
            Plog.e(errorMessage)
            val apiResponse = ApiResponse(errorMessage, errorMessage, 0)
            return apiResponse.cppResponse
        }

        // Blank data sends no body, so a GET called with an empty string has none.
        val requestBody = if (data.isBlank()) null else C_2.a.e(data, JSON)
        // Unknown method codes fall back to GET.
        val httpMethod = when (method) {
            PTRHttpMethod.Post -> "POST"
            PTRHttpMethod.Delete -> "DELETE"
            PTRHttpMethod.Put -> "PUT"
            else -> "GET"
        }
        val request = B_2.a_2()
            .m(url)
            .g(httpMethod, requestBody).apply {
                for ((key, value) in headers) {
                    a(key, value)
                }
            }
            .b()

        // Every path returns a native response; a thrown exception becomes a failure with the
        // default status -1.
        return try {
            // startTime only feeds the duration in the success log.
            val startTime = System.currentTimeMillis()
            val response = client.b(request).a()
            if (!response.y0()) {
                val errorMessage = "Network request failed: ${response.D() + " code: " + response.m()} for url: ${url}"
                Plog.e(errorMessage)
                ApiResponse(error = response.D(), statusCode = response.m()).cppResponse
            } else {
                val contentEncoding = response.B().a("Content-Encoding")
                // With no Content-Encoding the body is read as is, and gzip is decompressed and
                // decoded as UTF-8. The gzip match ignores case, and other encodings use the plain
                // read, falling back to an empty string.
                val responseBody = contentEncoding.run {
                    if (this == null) {
                        response.a()?.y() ?: ""
                    } else if (equals("gzip", true)) {
                        GZIPInputStream(response.a()?.a()).use { inputStream -> inputStream.readBytes().toString(Charsets.UTF_8) }
                    } else {
                        response.a()?.y() ?: response.a()?.y() ?: ""
                    }
                }
                Plog.v("Network request completed in ${System.currentTimeMillis() - startTime}ms for content encoding: ${contentEncoding} with code: ${response.m()} url: ${url}")
                ApiResponse(responseBody, statusCode = response.m()).cppResponse
            }
        } catch (e: Throwable) {
            val errorMessage = "Network request failed: ${e.toString()} for url: ${url}"
            Plog.e(errorMessage)
            ApiResponse(error = e.message ?: "unknown").cppResponse
        }
    }
}
