/*
 * Picks the concrete Google DAI configuration class from the JSON object's "availabilityType"
 * field, then hands the same JSON back to Gson's context to bind into that class. A missing field
 * or a value StreamType does not map to VOD or LIVE ends in a JsonParseException.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.StreamType
import com.valsafen.android.api.source.ssai.dai.GoogleDaiLiveConfiguration
import com.valsafen.android.api.source.ssai.dai.GoogleDaiVodConfiguration

import java.lang.reflect.Type

internal class DaiDescriptionSerializer : JsonDeserializer<GoogleDaiConfiguration> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): GoogleDaiConfiguration {
        if (!json.asJsonObject.has("availabilityType")) {
            throw JsonParseException("AvailabilityType does not exist")
        }
        val availabilityType: String = json.asJsonObject.get("availabilityType").asString
        // The else branch takes every other result of StreamType.from, null included, so only VOD
        // and LIVE produce a configuration.
        return when (StreamType.from(availabilityType)) {
            // Asking for the concrete subclass does not re-enter this deserializer, because
            // ValsaFenSerializer registers it with registerTypeAdapter for GoogleDaiConfiguration
            // exactly, not for its hierarchy.
            StreamType.VOD -> context.deserialize(json, GoogleDaiVodConfiguration::class.java)
            StreamType.LIVE -> context.deserialize(json, GoogleDaiLiveConfiguration::class.java)
            else -> throw JsonParseException("StreamType does not exist")
        }
    }
}
