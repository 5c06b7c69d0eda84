/*
 * Holds one batch of analytics events together with session, license, version, impression and mime
 * type metadata, and turns the batch into a JSON string. On the first call to serialize it
 * registers AnalyticsReportSerializer with ValsaFenSerializer for AnalyticsReport, then passes the
 * report to jsonStringifyAscii.
 */
package com.valsafen.android.internal.analytics3

import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.flow.jsonStringifyAscii
import com.valsafen.android.internal.util.gson.ValsaFenSerializer

class AnalyticsReport(
    val reportingTime: Long,
    val sessionId: String,
    val licenseKey: String,
    val version: String,
    impressionId: String?,
    sourceType: SourceType?,
    val events: List<Event2>
) {

    val impressionId: String
    val mimeType: String

    /**
     * A null impression id or source type becomes "unknown", so neither serialized field is ever
     * null.
     */
    init {
        this.impressionId = impressionId ?: "unknown"
        this.mimeType = sourceType?.mimeType ?: "unknown"
    }

    fun serialize(): String {
        // The custom serializer is registered lazily on first use.
        if (!serializerRegistered) {
            val serializer = AnalyticsReportSerializer();
            ValsaFenSerializer.registerTypeAdapter(
                AnalyticsReport::class.java,
                serializer,
                false
            )
            // The flag lives in the companion object, so it is shared by every report; it is set
            // only after registration returns, so a registration that throws is tried again on the
            // next call.
            serializerRegistered = true
        }

        return jsonStringifyAscii(this);
    }

    companion object {
        private var serializerRegistered = false
    }
}
