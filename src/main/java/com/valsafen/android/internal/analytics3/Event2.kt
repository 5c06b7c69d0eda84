/*
 * Base type for analytics events: it stores the type, time and sequence number, and each subclass
 * decides the JSON form.
 */
package com.valsafen.android.internal.analytics3

import com.google.gson.JsonElement

abstract class Event2 {
    val eventType: EventType2
    val eventTime: Long
    /**
     * Mutable, unlike the other two fields, so it can be changed after construction.
     */
    var sequenceNumber: Long = 0

    @JvmOverloads constructor(
        eventType: EventType2,
        eventTime: Long = System.currentTimeMillis(),
        sequenceNumber: Long = 0L,
    ) {
        this.eventType = eventType
        this.eventTime = eventTime
        this.sequenceNumber = sequenceNumber
    }

    abstract fun serialize(): JsonElement

    fun isImmediateEvent(): Boolean {
        return eventType == EventType2.NEW_IMPRESSION ||
                eventType == EventType2.VALSAFEN_INVALID_LICENSE
    }
}
