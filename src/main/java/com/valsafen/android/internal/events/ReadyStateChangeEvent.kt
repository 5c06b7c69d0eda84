/*
 * Holds the position and the new ready state a player reports; the type is always
 * PlayerEventTypes.READYSTATECHANGE.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.ReadyState
import java.util.Date

/**
 * Fully qualified names avoid a clash with the API interface of the same name.
 */
internal class ReadyStateChangeEvent(
    date: Date, private val currentTime: Double, private val readyState: ReadyState
) : PlayerEvent<com.valsafen.android.api.event.player.ReadyStateChangeEvent>(PlayerEventTypes.READYSTATECHANGE, date), com.valsafen.android.api.event.player.ReadyStateChangeEvent {
    override fun getCurrentTime(): Double = currentTime

    override fun getReadyState(): ReadyState = readyState
}
