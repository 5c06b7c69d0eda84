package com.valsafen.android.internal.analytics3

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * Sends analytics reports. One session id is made per reporter, for all its reports.
 */
class AnalyticsReporterApi {
    val sessionId: String = UUID.randomUUID().toString()

    /**
     * Posts the encoded report; true when the server accepted it (a 2xx answer).
     */
    fun sendReport(payload: String, reportUri: String): Boolean {
        return try {
            val connection = URL(reportUri).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "text/plain")
                connection.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
                connection.responseCode in 200..299
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            false
        }
    }
}
