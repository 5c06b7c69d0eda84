/*
 * Enumerates response body forms: array buffer, JSON, stream, text, or UNKNOWN.
 */
package com.valsafen.android.api.network.http

enum class ResponseType {
    UNKNOWN,
    ARRAY_BUFFER,
    JSON,
    STREAM,
    TEXT;
}
