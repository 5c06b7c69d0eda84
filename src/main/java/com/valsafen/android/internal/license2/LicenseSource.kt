/*
 * Keeps one encoded license token in session storage and fetches new tokens over HTTP. Caching,
 * clearing and reading all use the same property key, so a read returns whatever cacheLicense last
 * stored. getLicenseFromServer returns the raw response text, and tryRenewLicense parses it into
 * LicenseData. Parse errors and I/O errors come back as null results instead of being thrown.
 */
package com.valsafen.android.internal.license2

import android.util.Log
import com.valsafen.android.core.player.env.SessionStorage
import com.valsafen.android.internal.flow.LoggerImpl
import com.valsafen.android.internal.http2.URLConnectionHTTPRequest
import com.valsafen.android.internal.network2.InterceptableRequest
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap

internal class LicenseSource(private val licenseCache: SessionStorage) {

    fun cacheLicense(obfuscatedLicense: String) {
        // An empty token clears the entry instead of storing an empty value, so getCachedLicense
        // then reports no cached license.
        if (obfuscatedLicense.isEmpty()) {
            clearCachedLicense()
        } else {
            licenseCache.setProperty("ValsaFen.license", obfuscatedLicense)
        }
    }

    fun clearCachedLicense() {
        licenseCache.clearProperty("ValsaFen.license")
    }

    fun getCachedLicense(): LicenseData? {
        val licenseToken =
            licenseCache.getProperty("ValsaFen.license")
        if (licenseToken != null && licenseToken.isNotEmpty()) {
            try {
                // A stored token that fails to parse yields null after logging, so callers treat
                // it like an empty cache. The bad entry itself stays stored.
                return LicenseData.createFromEncoded(licenseToken)
            } catch (e: LicenseException) {
                if (LoggerImpl.isTagEnabled("LicenseSource")) {
                    Log.e("LicenseSource", e.message.toString(), e)
                    LoggerImpl.dispatchLog(Log.ERROR, "LicenseSource", e.message.toString())
                }
            }
        }
        return null
    }

    suspend fun getLicenseFromServer(licenseUrl: String?): String? {
        try {
            val headers: MutableMap<String, String> = HashMap()
            headers["Accept"] = "text"
            val licenseRequest: InterceptableRequest = URLConnectionHTTPRequest("GET", URL(licenseUrl), headers)
            // I/O errors from the request are caught below and return null without logging. Only a
            // malformed URL is logged.
            val response = licenseRequest.open()
            val responseBody = response.getBody()
            // The body is returned as unparsed text. An empty body comes back as an empty string,
            // which tryRenewLicense treats as no license.
            return responseBody.decodeToString()
        } catch (e: MalformedURLException) {
            if (LoggerImpl.isTagEnabled("LicenseSource")) {
                Log.e("LicenseSource", e.message.toString(), e)
                LoggerImpl.dispatchLog(Log.ERROR, "LicenseSource", e.message.toString())
            }
            return null
        } catch (e: IOException) {
            return null
        }
    }

    suspend fun tryRenewLicense(licenseUrl: String?): LicenseData? {
        try {
            val renewedLicenseToken = getLicenseFromServer(licenseUrl)
            if (renewedLicenseToken != null && renewedLicenseToken.isNotEmpty()) {
                // getLicenseFromServer already turns network failures into null, so the catch here
                // only covers tokens that LicenseData cannot parse.
                return LicenseData.createFromEncoded(renewedLicenseToken)
            }
        } catch (e: LicenseException) {
            if (LoggerImpl.isTagEnabled("LicenseSource")) {
                Log.e("LicenseSource", e.message.toString(), e)
                LoggerImpl.dispatchLog(Log.ERROR, "LicenseSource", e.message.toString())
            }
        }
        return null
    }
}
