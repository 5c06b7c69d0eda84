/*
 * Holds the default license URLs per key system and two helpers, one that detects an XML prefix
 * and one that Base64-decodes the "license" field of a JSON wrapper.
 */
package com.valsafen.android.internal.drm3

import android.util.Base64

import org.json.JSONObject

internal object DrmTodayLicenses {

    const val DEFAULT_WIDEVINE_LICENSE_URL = "https://lic.drmtoday.com/license-proxy-widevine/cenc/"
    const val DEFAULT_PLAYREADY_LICENSE_URL = "https://lic.drmtoday.com/license-proxy-headerauth/drmtoday/RightsManager.asmx"

    fun isXmlPayload(body: ByteArray): Boolean {
        // Only an exact leading "<?xml" matches, so a body with leading whitespace counts as
        // non-XML.
        return (body.size >= 5) && body.copyOfRange(0,5).contentEquals("<?xml".toByteArray())
    }

    fun extractLicense(body: ByteArray): ByteArray {
        // Extract the license segment from the JSON response.
        val jsonResponse = JSONObject(String(body))
        return Base64.decode(jsonResponse.getString("license"), Base64.DEFAULT)
    }

}
