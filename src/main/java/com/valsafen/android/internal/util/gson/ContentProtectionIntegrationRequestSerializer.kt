/*
 * Maps a content protection Request to a JSON object with url, method, a headers object and a
 * Base64 body, and reads that shape back. Headers keep their insertion order through a
 * LinkedHashMap, and every key is required when reading.
 */
package com.valsafen.android.internal.util.gson

import android.util.Base64
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.RequestMethod
import java.lang.reflect.Type

class ContentProtectionIntegrationRequestSerializer : JsonSerializer<Request>, JsonDeserializer<Request> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Request {
        val objectJson = json.asJsonObject
        val request = Request(objectJson.get("url").asString)
        // Uppercasing lets lower- or mixed-case method names match upper-case constant names; a
        // name with no matching constant throws IllegalArgumentException.
        request.method = RequestMethod.valueOf(objectJson.get("method").asString.uppercase())
        val headers = objectJson.get("headers").asJsonObject
        val headersMap: MutableMap<String, String> = LinkedHashMap()
        headers.entrySet().forEach{
            headersMap[it.key] = it.value.asString
        }
        request.headers = headersMap
        request.body = Base64.decode(objectJson.get("body").asString, Base64.DEFAULT)
        return request
    }

    override fun serialize(request: Request, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val objJson = JsonObject()
        objJson.addProperty("url", request.url)
        objJson.addProperty("method", request.method.toString())
        val headersObj = JsonObject()
        request.headers.forEach { (key, value) ->
            headersObj.addProperty(key, value)
        }
        objJson.add("headers", headersObj)
        // Base64.DEFAULT breaks the encoded body into lines of 76 characters, and the DEFAULT
        // decode in deserialize skips those line breaks.
        objJson.addProperty("body", Base64.encodeToString(request.body, Base64.DEFAULT))
        return objJson
    }
}
