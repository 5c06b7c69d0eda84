package com.valsafen.android.api.player

/**
 * How much of the source the player loads before playback is asked for, with its name.
 */
enum class PreloadType(val type: String) {
    NONE("none"),
    METADATA("metadata"),
    AUTO("auto"),
}
