/*
 * Turns an AnalyticsReport into a flat JSON array whose meaning comes from position: reporting
 * time, session id, license key, version, impression id, mime type, then a nested array of events.
 * Each event builds its own element through Event2.serialize.
 */
package com.valsafen.android.internal.analytics3

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class AnalyticsReportSerializer : JsonSerializer<AnalyticsReport> {
    override fun serialize(
        src: AnalyticsReport,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val array = JsonArray()
        array.add(src.reportingTime)
        array.add(src.sessionId)
        array.add(src.licenseKey)
        array.add(src.version)
        array.add(src.impressionId)
        array.add(src.mimeType)

        // Events keep list order, and an empty list still adds an empty array as the last element.
        val events = JsonArray()
        for (e in src.events) {
            events.add(e.serialize())
        }
        array.add(events)
        return array
    }
}
