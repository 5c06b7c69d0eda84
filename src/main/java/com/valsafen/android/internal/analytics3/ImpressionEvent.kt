/*
 * Records a NEW_IMPRESSION event for a source string. It is serialized as an array of sequence
 * number, type id, event time and source.
 */
package com.valsafen.android.internal.analytics3

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.valsafen.android.api.source.SourceType

internal class ImpressionEvent(
    private val source: String,
    val sourceType: SourceType?,
    eventTime: Long = System.currentTimeMillis(),
    sequenceNumber: Long = 0
) : Event2(EventType2.NEW_IMPRESSION, eventTime, sequenceNumber) {
    /**
     * Writes four elements, one fewer than ErrorEvent2, because there is no separate current time.
     */
    override fun serialize(): JsonElement {
        // The source type is not part of the serialized form.
        val array = JsonArray()
        array.add(sequenceNumber)
        array.add(eventType.id)
        array.add(eventTime)
        array.add(source)
        return array
    }
}
