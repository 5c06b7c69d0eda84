package com.valsafen.android.api.cast.chromecast

/**
 * The cast state of a player.
 */
enum class PlayerCastState {
    UNAVAILABLE,
    CONNECTED,
}
