/*
 * A seeking event that holds the playback position; its type is fixed to PlayerEventTypes.SEEKING,
 * so callers give only a date and a position.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.SeekingEvent
import java.util.Date

internal class SeekingEventImpl(
    date: Date, private val currentTime: Double
) : PlayerEvent<SeekingEvent>(PlayerEventTypes.SEEKING, date), SeekingEvent {
    override fun getCurrentTime(): Double = currentTime
}
