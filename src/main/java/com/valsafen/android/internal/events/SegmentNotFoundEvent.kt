/*
 * Carries a missing segment's end time, URL and reason code, each returned unchanged; the caller
 * supplies the event type and the date.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import java.util.Date

internal class SegmentNotFoundEvent(
    type: EventType<com.valsafen.android.api.event.player.SegmentNotFoundEvent>, date: Date, private val segmentEndTime: Double, private val segmentUrl: String, private val reason: Int
) : PlayerEvent<com.valsafen.android.api.event.player.SegmentNotFoundEvent>(type, date), com.valsafen.android.api.event.player.SegmentNotFoundEvent {
    override fun getSegmentEndTime(): Double = segmentEndTime

    override fun getSegmentUrl(): String = segmentUrl

    /**
     * The reason is an Int that passes through without any range check.
     */
    override fun getReason(): Int = reason
}
