/*
 * Carries the playback position at which the player reports it can play; getCurrentTime returns it
 * as given.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import java.util.Date

/**
 * The API interface has the same name, so it is written fully qualified.
 */
internal class CanPlayEvent(
    type: EventType<com.valsafen.android.api.event.player.CanPlayEvent>, date: Date, private val currentTime: Double
) : PlayerEvent<com.valsafen.android.api.event.player.CanPlayEvent>(type, date), com.valsafen.android.api.event.player.CanPlayEvent {
    override fun getCurrentTime(): Double = currentTime
}
