/*
 * Records a VALSAFEN_INVALID_LICENSE event with an error message, serialized as an array of
 * sequence number, type id, event time and message. Event2.isImmediateEvent returns true for this
 * type.
 */
package com.valsafen.android.internal.analytics3

import com.google.gson.JsonArray
import com.google.gson.JsonElement

internal class InvalidLicenseEvent(
    private val error: String,
    eventTime: Long = System.currentTimeMillis(),
    sequenceNumber: Long = 0
) : Event2(EventType2.VALSAFEN_INVALID_LICENSE, eventTime, sequenceNumber) {
    override fun serialize(): JsonElement {
        val array = JsonArray()
        array.add(sequenceNumber)
        array.add(eventType.id)
        array.add(eventTime)
        array.add(error)
        return array
    }
}
