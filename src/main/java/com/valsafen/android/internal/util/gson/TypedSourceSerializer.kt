/*
 * Chooses the concrete TypedSource class for a JSON source, first by its "integration" value and
 * then by its "type" MIME string. Parsing goes through ValsaFenSerializer's static fromJson, not
 * the passed context. An integration value other than NONE, MEDIATAILOR or THEOLIVE throws. NONE,
 * or no integration key, falls through to the type check and finally to plain TypedSource.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.mediatailor.MediaTailorSource
import com.valsafen.android.api.theolive.TheoLiveSource
import com.valsafen.android.internal.source.SourceIntegration

import java.lang.reflect.Type

internal class TypedSourceSerializer : JsonDeserializer<TypedSource> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TypedSource {
        val jsonObject = json.asJsonObject
        if (jsonObject.has("integration")) {
            when (SourceIntegration.from(jsonObject.get("integration").asString)) {
                SourceIntegration.NONE -> { /* ignore */ }
                SourceIntegration.MEDIATAILOR -> {
                    // fromJson with a non-SourceDescription class uses the base gson instance,
                    // which as built has no TypedSource adapter. The nested parse therefore binds
                    // the subclass directly instead of looping back here. Adapters registered only
                    // for source descriptions or casting do not apply to it.
                    return ValsaFenSerializer.Companion.fromJson(
                        jsonObject.toString(),
                        MediaTailorSource::class.java
                    )
                }

                SourceIntegration.THEOLIVE -> {
                    return ValsaFenSerializer.Companion.fromJson(
                        jsonObject.toString(),
                        TheoLiveSource::class.java
                    )
                }

                else -> throw JsonParseException("Deserializer NOT implemented")
            }
        }
        // A source whose "type" equals the THEOLIVE MIME type becomes TheoLiveSource even without
        // an "integration" key.
        if (jsonObject.has("type") && jsonObject.get("type").asString == SourceType.THEOLIVE.getMimeType()) {
            return ValsaFenSerializer.Companion.fromJson(json.toString(), TheoLiveSource::class.java)
        }
        return ValsaFenSerializer.Companion.fromJson(jsonObject.toString(), TypedSource::class.java)
    }
}
