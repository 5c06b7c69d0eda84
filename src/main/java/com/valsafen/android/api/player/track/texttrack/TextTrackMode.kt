package com.valsafen.android.api.player.track.texttrack

/**
 * Whether a text track is shown, kept up to date but hidden, or disabled.
 */
enum class TextTrackMode {
    DISABLED,
    HIDDEN,
    SHOWING;

    companion object {
        /** The mode of the given name, or null for a name that is no mode. */
        @JvmStatic
        fun from(name: String?): TextTrackMode? = entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
