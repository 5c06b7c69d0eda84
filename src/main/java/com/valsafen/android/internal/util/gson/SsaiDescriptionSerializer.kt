/*
 * Routes an SSAI description to GoogleDaiConfiguration when its "integration" value maps to
 * GOOGLE_DAI, and to CustomSsaiDescription otherwise, binding through Gson's context. Only a
 * missing "integration" key throws here.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.ssai.CustomSsaiDescription
import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.SsaiDescription
import com.valsafen.android.api.source.ssai.SsaiIntegration

import java.lang.reflect.Type

internal class SsaiDescriptionSerializer : JsonDeserializer<SsaiDescription> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): SsaiDescription {
        if (!json.asJsonObject.has("integration")) {
            throw JsonParseException("Integration does not exist")
        }
        val integration: String = json.asJsonObject.get("integration").asString
        val integrationType: SsaiIntegration? = SsaiIntegration.from(integration)
        // Any result other than GOOGLE_DAI, null included, falls through to the custom description
        // below instead of failing.
        when (integrationType) {
            SsaiIntegration.GOOGLE_DAI -> {
                // Requesting GoogleDaiConfiguration makes Gson run DaiDescriptionSerializer, which
                // ValsaFenSerializer registers for that type. That serializer then picks the VOD
                // or LIVE class.
                return context.deserialize(json, GoogleDaiConfiguration::class.java)
            }
            else -> {}
        }
        // CustomSsaiDescription is handled by the CustomSsaiDescriptionSerializer that
        // ValsaFenSerializer registers for that type hierarchy.
        return context.deserialize(json, CustomSsaiDescription::class.java)
    }
}
