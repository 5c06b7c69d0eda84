package com.valsafen.android.api.player.theolive

/**
 * A THEOlive channel or distribution.
 */
interface Channel {
    val id: String
    val name: String
    val url: String?
}
