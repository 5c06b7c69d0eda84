/*
 * Enumerates finer request kinds: initialization segments, DRM licenses and certificates, AES-128
 * keys, or UNKNOWN.
 */
package com.valsafen.android.api.network.http

enum class RequestSubType {
    UNKNOWN,
    INITIALIZATION_SEGMENT,
    FAIRPLAY_LICENSE,
    FAIRPLAY_CERTIFICATE,
    WIDEVINE_LICENSE,
    WIDEVINE_CERTIFICATE,
    PLAYREADY_LICENSE,
    CLEARKEY_LICENSE,
    AES128_KEY;
}
