package com.valsafen.android.internal.cmcd

/**
 * True writes the bare key and false writes key=false; strings are quoted, other values written
 * as-is.
 */
fun Map.Entry<String, *>.serializeHeaderValue(): String {
  val value = this.value
  val key = this.key
  return when (value) {
    is Boolean -> if (value) key else "$key=false"
    is String -> "$key=\"$value\""
    else -> "$key=$value"
  }
}

/** Returns a string (a comma separated list of CMCD key-value pairs) from a map of CMCD data.
 *
 *  Note: entries whose value is null are ignored.
 */
fun Map<String, Any?>.serializeNonNullHeaderValues(): String = (
  this
    .filter { (_, value) -> value != null }
    .map { it.serializeHeaderValue() }
).sorted()
  .joinToString(separator = ",")
