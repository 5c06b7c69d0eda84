/*
 * Lazily creates one GlobalCast, reachable only through instance since the constructor is private,
 * whose getChromeCast hands back the shared GlobalChromecastImpl instance.
 */
package com.valsafen.android.internal.cast

import com.valsafen.android.api.cast.GlobalCast
import com.valsafen.android.api.cast.chromecast.GlobalChromecast
import com.valsafen.android.internal.chromecast.GlobalChromecastImpl

internal class GlobalCastImpl private constructor() : GlobalCast {
  override fun getChromeCast(): GlobalChromecast {
    return GlobalChromecastImpl.instance
  }

  companion object {
    @JvmStatic
    val instance by lazy { GlobalCastImpl() }
  }
}
