/*
 * Enumerates request media kinds: audio, video, text, image, or UNKNOWN.
 */
package com.valsafen.android.api.network.http

enum class RequestMediaType {
    UNKNOWN,
    AUDIO,
    VIDEO,
    TEXT,
    IMAGE;
}
