package com.valsafen.android.api.player

/**
 * How much of the source the player loads before playback is asked for.
 */
enum class PreloadType {
    NONE,
    METADATA,
    AUTO,
}
