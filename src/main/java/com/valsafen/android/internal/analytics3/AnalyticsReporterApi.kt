/*
 * Gives analytics reports an id for the current session and posts them to a host. The id lives in
 * the app context's session storage, so later calls read the stored id back instead of making a
 * new one. sendReport returns a Boolean, true when the post succeeds and false on an I/O failure.
 */
package com.valsafen.android.internal.analytics3

import android.util.Log

import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.http2.URLConnectionHTTPRequest

import java.io.IOException
import java.net.URL
import java.util.HashMap
import java.util.UUID

class AnalyticsReporterApi {
    fun getSessionId() : String {
        // A stored id wins. Only when none is stored is a random UUID made, saved and then
        // returned from the run block.
        return AppContextHelper.getSingleTon().sessionStorage.getProperty("sessionId") ?: run {
            val sessionId = UUID.randomUUID().toString()
            AppContextHelper.getSingleTon().sessionStorage.setProperty("sessionId", sessionId)
            return@run sessionId
        }
    }

    suspend fun sendReport(report: String, host: String): Boolean {
        return try {
            val headers = HashMap<String, String>()
            headers["Content-Type"] = "application/x-www-form-urlencoded"
            headers["Accept"] = "text"
            val response = URLConnectionHTTPRequest(
                "POST",
                URL(host),
                headers,
                report.toByteArray()
            ).open()
            // The result is true once both open and this body read finish without an IOException.
            response.getBody()
            true
        } catch (req: IOException) {
            // A malformed host makes URL throw MalformedURLException, which is an IOException, so
            // it also ends here as false. Logging happens only when the tag is enabled.
            if (LoggerImpl.isTagEnabled("AnalyticsReporterAPI")) {
                val message = req.message.toString()
                Log.e("AnalyticsReporterAPI", message, req)
                LoggerImpl.dispatchLog(Log.ERROR, "AnalyticsReporterAPI", message)
            }
            false
        }
    }
}
