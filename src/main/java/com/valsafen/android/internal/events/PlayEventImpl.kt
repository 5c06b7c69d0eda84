/*
 * A play event that holds the playback position; its type is fixed to PlayerEventTypes.PLAY, so
 * callers give only a date and a position.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.PlayEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import java.util.Date

internal class PlayEventImpl(
    date: Date, private val currentTime: Double
) : PlayerEvent<PlayEvent>(PlayerEventTypes.PLAY, date), PlayEvent {
    override fun getCurrentTime(): Double = currentTime
}
