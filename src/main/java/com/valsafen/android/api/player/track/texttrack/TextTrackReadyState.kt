package com.valsafen.android.api.player.track.texttrack

/**
 * How far a text track has loaded, in the order of its states.
 */
enum class TextTrackReadyState {
    NONE,
    LOADING,
    LOADED,
    ERROR;

    companion object {
        /** The state of the given number (its position in this order), or null for another number. */
        @JvmStatic
        fun from(state: Int): TextTrackReadyState? = entries.getOrNull(state)
    }
}
