/*
 * Converts custom SSAI descriptions to and from JSON by handing them to
 * CustomSsaiDescriptionRegistry, which picks the handler by integration name. Reading requires an
 * "integration" key and passes the whole object as text. An unregistered integration is logged and
 * then read as null or written as JSON null, so neither direction throws in that case.
 */
package com.valsafen.android.internal.util.gson

import android.util.Log
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.valsafen.android.api.source.ssai.CustomSsaiDescription
import com.valsafen.android.api.source.ssai.CustomSsaiDescriptionRegistry
import java.lang.reflect.Type

class CustomSsaiDescriptionSerializer : JsonDeserializer<CustomSsaiDescription>,
    JsonSerializer<CustomSsaiDescription> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): CustomSsaiDescription? {
        val jsonObject = json.asJsonObject
        if (!jsonObject.has(INTEGRATION_KEY)) {
            throw JsonParseException("Integration does not exist")
        }
        val integration = jsonObject.get(INTEGRATION_KEY).asString
        // The full object, integration key included, is turned back into a string, because the
        // registry takes JSON text rather than a tree.
        val jsonString = jsonObject.toString()
        return CustomSsaiDescriptionRegistry.deserialize(integration, jsonString)
            ?: null.also {
                Log.w(TAG, "No serializer registered for custom SSAI integration \"$integration\"")
            }
    }

    /**
     * The registry returns a JSON string or null; the string is parsed back into a tree, which
     * throws on malformed text, and null becomes JsonNull with a warning.
     */
    override fun serialize(
        ssaiDescription: CustomSsaiDescription,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = CustomSsaiDescriptionRegistry.serialize(ssaiDescription)
        ?.let(JsonParser::parseString)
        ?: JsonNull.INSTANCE.also {
            Log.w(TAG, "No serializer registered for custom SSAI integration \"${ssaiDescription.customIntegration}\"")
        }

    companion object {
        private const val TAG = "CustomSsaiDescription"
        private const val INTEGRATION_KEY = "integration"
    }
}
