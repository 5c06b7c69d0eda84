/*
 * Carries the playback position at which the player reports it can play through; getCurrentTime
 * returns it unchanged.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import java.util.Date

/**
 * The API interface has the same name, so it is written fully qualified.
 */
internal class CanPlayThroughEvent(
    type: EventType<com.valsafen.android.api.event.player.CanPlayThroughEvent>, date: Date, private val currentTime: Double
) : PlayerEvent<com.valsafen.android.api.event.player.CanPlayThroughEvent>(type, date), com.valsafen.android.api.event.player.CanPlayThroughEvent {
    override fun getCurrentTime(): Double = currentTime
}
