package com.valsafen.android.api.cast

/**
 * When a player joins a cast session.
 */
enum class CastStrategy {
    /** Whenever a session starts. */
    AUTO,
    /** Only when asked to. */
    MANUAL,
}
