package com.valsafen.android.api.cast

/**
 * When a player joins a cast session.
 */
enum class CastStrategy {
    /** Only when asked to. */
    MANUAL,
}
