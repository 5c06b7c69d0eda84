/*
 * Describes an error event with an error text and a separate currentTime value. It is serialized
 * as an array of sequence number, type id, event time, currentTime and error.
 */
package com.valsafen.android.internal.analytics3

import com.google.gson.JsonArray
import com.google.gson.JsonElement

internal class ErrorEvent2(
    private val error: String,
    private val currentTime: Long,
    eventTime: Long = System.currentTimeMillis(),
    sequenceNumber: Long = 0
) :
    Event2(EventType2.VALSAFEN_ERROR, eventTime, sequenceNumber) {
    override fun serialize(): JsonElement {
        val array = JsonArray()
        array.add(sequenceNumber)
        array.add(eventType.id)
        array.add(eventTime)
        array.add(currentTime)
        array.add(error)
        return array
    }
}
