package com.valsafen.android.internal.cast.chromecast

import com.valsafen.android.api.Integration
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.chromecast.Chromecast
import com.valsafen.android.internal.cast.CastSwitchingPlayer

/**
 * A Chromecast integration as the player drives it: the casting state and commands of
 * [Chromecast], plus its strategy, its set-up on the player that switches to the receiver, and
 * its end.
 */
internal interface InternalCastIntegration : Integration, Chromecast {
    val castStrategy: CastStrategy?

    fun setup(player: CastSwitchingPlayer)

    fun exit()

    fun destroy()
}
