package com.valsafen.android.api.cast.chromecast

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.chromecast.ChromecastEvent

/**
 * The Chromecast casting of a player: its state and the session it joins or leaves.
 */
interface Chromecast : EventDispatcher<ChromecastEvent<*>> {
    val state: PlayerCastState
    val error: CastError?
    val receiverName: String?
    val isCasting: Boolean

    fun start()

    fun stop()

    fun join()

    fun leave()

    fun setConnectionCallback(callback: ChromecastConnectionCallback?)
}
