/*
 * Converts raw bridge values into cue field types: epoch milliseconds to Date, base64 text to
 * bytes and a JSON string to custom attributes.
 */
package com.valsafen.android.internal.texttrack

import android.util.Base64
import com.valsafen.android.core.player.track.texttrack.DateRangeCueBridge
import com.valsafen.android.internal.cue.DateRangeCueImpl.CustomAttributesImpl
import com.valsafen.android.internal.flow.JsonConversionException
import com.valsafen.android.internal.flow.jsonObjectToMap
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

fun Long?.toDate(): Date? = this?.let { Date(it) }

/**
 * Both null and empty input give null, not an empty array; other text goes through Android's
 * Base64 decoder with default flags.
 */
fun String?.decodeBase64(): ByteArray? {
    return if (this.isNullOrEmpty()) {
        null
    } else {
        val source = toByteArray()
        Base64.decode(source, Base64.DEFAULT)
    }
}

internal fun DateRangeCueBridge.parseCustomAttributes(): CustomAttributesImpl {
    // Malformed JSON or a failed map conversion yields empty attributes instead of an exception,
    // so cue construction goes on.
    return try {
        val jsonObject: JSONObject = JSONObject(this.customAttributes)
        val customAttributes: Map<String, Any?> = jsonObjectToMap(jsonObject)
        @Suppress("UNCHECKED_CAST")
        CustomAttributesImpl(customAttributes as Map<String, Any>)
    } catch (e: JSONException) {
        CustomAttributesImpl(mapOf())
    } catch (e: JsonConversionException) {
        CustomAttributesImpl(mapOf())
    }
}
