package com.valsafen.android.api.cast

import com.valsafen.android.api.cast.chromecast.Chromecast

/**
 * The casting of a player.
 */
interface Cast {
    val chromecast: Chromecast

    fun isCasting(): Boolean
}
