package com.valsafen.android.internal.contentplayer

/**
 * The kind of content player a factory builds.
 */
enum class ContentPlayerType {
    MEDIA3,
    FMP4,
    MEDIA_PLAYER,
    DUMMY,
    INVALID
}
