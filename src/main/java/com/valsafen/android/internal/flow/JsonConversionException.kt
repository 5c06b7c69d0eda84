/*
 * Signals a failed JSON value conversion and keeps the dotted key path of the value that failed.
 */
package com.valsafen.android.internal.flow

internal class JsonConversionException(val key: String, cause: Throwable? = null) : Exception(
    "Failed to convert JSON value with key $key",
    cause
)
