package com.valsafen.android.api.player

/**
 * How much of the media the player holds at the current position, in increasing order.
 */
enum class ReadyState {
    HAVE_NOTHING,
    HAVE_METADATA,
    HAVE_CURRENT_DATA,
    HAVE_FUTURE_DATA,
    HAVE_ENOUGH_DATA;

    companion object {
        /** The state of the given number (its position in this order); another number is HAVE_NOTHING. */
        @JvmStatic
        fun from(state: Int): ReadyState = entries.getOrNull(state) ?: HAVE_NOTHING
    }
}
