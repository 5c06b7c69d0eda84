/*
 * Enumerates request kinds: manifests, segments, preload hints, content protection, or UNKNOWN.
 */
package com.valsafen.android.api.network.http

enum class RequestType {
    UNKNOWN,
    MANIFEST,
    SEGMENT,
    PRELOAD_HINT,
    CONTENT_PROTECTION;
}
