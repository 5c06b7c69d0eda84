/*
 * A Gson deserializer for AdDescription that ignores the element, type and context and returns
 * null for any input.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.valsafen.android.api.source.addescription.AdDescription
import java.lang.reflect.Type

class AdDescriptionSerializer : JsonDeserializer<AdDescription> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): AdDescription? = null
}
