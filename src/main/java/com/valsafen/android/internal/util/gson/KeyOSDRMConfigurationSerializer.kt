/*
 * Builds a KeyOSDRMConfiguration by hand from a JSON object. "customdata" is read as a string, and
 * "playready" and "widevine" are each bound to KeyOSKeySystemConfiguration through Gson's context.
 * A key that is absent leaves its argument null.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSKeySystemConfiguration

import java.lang.reflect.Type

internal class KeyOSDRMConfigurationSerializer : JsonDeserializer<KeyOSDRMConfiguration> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): KeyOSDRMConfiguration {
        val jsonObject = json.asJsonObject

        // The lookups are case-sensitive and all lowercase, so a key spelled "customData" is not
        // read.
        val customData = jsonObject["customdata"]?.asString
        val playready = jsonObject["playready"]?.let {
            context.deserialize<KeyOSKeySystemConfiguration>(it, KeyOSKeySystemConfiguration::class.java)
        }
        val widevine = jsonObject["widevine"]?.let {
            context.deserialize<KeyOSKeySystemConfiguration>(it, KeyOSKeySystemConfiguration::class.java)
        }

        // The constructor takes widevine before playready, which is the reverse of the order they
        // are read above.
        return KeyOSDRMConfiguration(customData, widevine, playready)
    }
}
