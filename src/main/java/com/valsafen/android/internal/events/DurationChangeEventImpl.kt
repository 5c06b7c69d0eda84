/*
 * Carries the new duration a player reports; the caller picks the event type, and getDuration
 * returns the value as given.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.DurationChangeEvent
import java.util.Date

internal class DurationChangeEventImpl(
    type: EventType<DurationChangeEvent>, date: Date, private val duration: Double
) : PlayerEvent<DurationChangeEvent>(type, date), DurationChangeEvent {
    override fun getDuration(): Double = duration
}
