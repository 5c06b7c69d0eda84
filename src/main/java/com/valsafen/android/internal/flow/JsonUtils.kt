/*
 * Compares, hashes and converts org.json trees by their content. deepEqualsAny and deepHashCodeAny
 * check whether a value is a JSONObject, a JSONArray or something else, and recurse through the
 * matching extension functions, so nested structures compare by value. convertJsonValue turns
 * objects into insertion-ordered maps, arrays into Kotlin arrays and JSONObject.NULL into null.
 * Conversion failures are rethrown with a dotted key path. jsonStringifyAscii serializes through
 * ValsaFenSerializer, then escapes the non-ASCII characters in the output.
 */
package com.valsafen.android.internal.flow

import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal fun deepEqualsAny(a: Any?, b: Any?): Boolean {
    return when (a) {
        is JSONObject -> a.deepEquals(b)
        is JSONArray -> a.deepEquals(b)
        else -> a == b
    }
}

internal fun JSONArray.deepEquals(other: Any?): Boolean {
    if (other !is JSONArray) return false
    if (length() != other.length()) return false
    for (i in 0 until length()) {
        // The lengths already match, so every index exists in other as well.
        if (!deepEqualsAny(get(i), other.opt(i)))
            return false
    }
    return true
}

internal fun JSONArray.deepHashCode(): Int {
    var h = 0
    for (i in 0 until length()) {
        // The hash depends on element order because each step multiplies by 31, so [1,2] gives
        // 1*31+2=33 while [2,1] gives 2*31+1=63.
        h = h * 31 + deepHashCodeAny(get(i))
    }

    return h
}

internal fun deepHashCodeAny(o: Any?): Int {
    return when (o) {
        is JSONObject -> o.deepHashCode()
        is JSONArray -> o.deepHashCode()
        else -> o?.hashCode() ?: 0
    }
}

internal fun JSONObject.deepHashCode(): Int {
    var h = 0
    for (key in keys()) {
        // Summing the per-entry hashes makes the result independent of key order, which agrees
        // with deepEquals looking each key up by name.
        h += key.hashCode() xor deepHashCodeAny(get(key))
    }

    return h
}

internal fun JSONObject.deepEquals(other: Any?): Boolean {
    if (other !is JSONObject) return false
    if (length() != other.length()) return false
    for (key in keys()) {
        // A key missing from other makes opt return null, so the entry only matches if this value
        // equals null.
        if (!deepEqualsAny(get(key), other.opt(key)))
            return false
    }
    return true
}

internal fun convertJsonValue(value: Any?): Any? {
    return when (value) {
        is JSONObject -> jsonObjectToMap(value)
        is JSONArray -> jsonArrayToArray(value)
        JSONObject.NULL -> null
        else -> value
    }
}

internal fun jsonArrayToArray(json: JSONArray): Array<Any?> {
    val array: Array<Any?> = arrayOfNulls(json.length())
    for (i in 0 until json.length()) {
        array[i] = try {
            convertJsonValue(json.get(i))
        } catch (e: JSONException) {
            throw JsonConversionException("$i", e)
        } catch (e: JsonConversionException) {
            // A nested failure is rethrown with this index prefixed, so key "b" failing inside
            // element 2 becomes "2.b", and the original cause is kept.
            throw JsonConversionException("$i.${e.key}", e.cause)
        }
    }
    return array
}

internal fun jsonObjectToMap(json: JSONObject): Map<String, Any?> {
    val m = LinkedHashMap<String, Any?>(json.length())
    for (key in json.keys()) {
        m[key] = try {
            convertJsonValue(json.get(key))
        } catch (e: JSONException) {
            throw JsonConversionException(key, e)
        } catch (e: JsonConversionException) {
            throw JsonConversionException("$key.${e.key}", e.cause)
        }
    }
    return m
}

/**
 * Serializes the given object to JSON and escapes every character from U+007F upwards
 * as a \\uXXXX sequence, so the result only contains ASCII characters.
 */
internal fun jsonStringifyAscii(obj: Any): String {
    val jsonString = ValsaFenSerializer.toJson(obj)
    val length = jsonString.length
    val escapedBuilder = StringBuilder(length)
    for (c in jsonString) {
        when {
            c >= '\u007f' -> escapedBuilder.append("\\u" + Integer.toHexString(c.code or 0x1_0000).substring(1))
            else -> escapedBuilder.append(c)
        }
    }

    return escapedBuilder.toString()
}
