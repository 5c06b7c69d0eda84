/*
 * Adapts a Chromecast to the Cast interface, returning it as chromecast and reading its casting
 * state.
 */
package com.valsafen.android.internal.cast

import com.valsafen.android.api.cast.Cast
import com.valsafen.android.api.cast.chromecast.Chromecast

class CastWrapper(val _chromecast: Chromecast) : Cast {
    override val chromecast: Chromecast
        get() = _chromecast

    override fun isCasting(): Boolean {
        return _chromecast.isCasting
    }
}
