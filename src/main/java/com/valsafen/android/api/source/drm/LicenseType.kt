package com.valsafen.android.api.source.drm

/**
 * Whether a licence is kept for offline playback.
 */
enum class LicenseType {
    TEMPORARY,
    PERSISTENT,
}
