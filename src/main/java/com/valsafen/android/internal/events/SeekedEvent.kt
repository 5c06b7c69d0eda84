/*
 * A seeked event that holds the position reached; its type is fixed to PlayerEventTypes.SEEKED,
 * and the API interface is written fully qualified.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.PlayerEventTypes
import java.util.Date

internal class SeekedEvent(
    date: Date, private val currentTime: Double
) : PlayerEvent<com.valsafen.android.api.event.player.SeekedEvent>(PlayerEventTypes.SEEKED, date), com.valsafen.android.api.event.player.SeekedEvent {
    override fun getCurrentTime(): Double = currentTime
}
