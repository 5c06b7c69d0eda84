/*
 * Helpers for HLS attribute lists: a regex that matches NAME=value pairs, hex decoding of 0x
 * values, and typing of X- attribute values.
 */
package com.valsafen.android.internal.hls

private const val EXT_X_DATERANGE = "#EXT-X-DATERANGE:"

internal val ATTRIBUTE_REGEX by lazy(LazyThreadSafetyMode.NONE) {
	"""\s*([A-Z0-9-]+)=(?:([^",]+)|"([^"]*)")\s*(?:,|$)""".toRegex()
}

@OptIn(ExperimentalStdlibApi::class)
internal fun decodeHex(str: String): ByteArray {
	val strWithoutPrefix = str.removePrefix("0x").removePrefix("0X")
	return strWithoutPrefix.hexToByteArray()
}

internal fun parseAttributeValue(valueStr: String, quotedStr: String): Any {
	return if (quotedStr.isNotEmpty()) {
		quotedStr
	} else if (valueStr.startsWith("0x", ignoreCase = true)) {
		decodeHex(valueStr)
	} else {
		valueStr.toDouble()
	}
}
