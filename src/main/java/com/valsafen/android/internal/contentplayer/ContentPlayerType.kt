package com.valsafen.android.internal.contentplayer

/**
 * The kind of content player a factory builds. The registry asks factories in ascending priority,
 * so for a source that names no pipeline the Media3 player comes first.
 */
enum class ContentPlayerType(val priority: Int) {
    MEDIA3(0),
    FMP4(1),
    MEDIA_PLAYER(2),
    DUMMY(3),
    INVALID(4)
}
