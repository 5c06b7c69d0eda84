/*
 * Reads a content protection response from a JSON object with request, url, status, statusText,
 * headers and a Base64 body, and builds a ContentProtectionResponse from these fields. Headers are
 * copied into an insertion-ordered map as strings, and any missing key fails on its null element.
 */
package com.valsafen.android.internal.util.gson

import android.util.Base64
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.Response
import com.valsafen.android.internal.contentprotection.ContentProtectionResponse
import java.lang.reflect.Type

class ContentProtectionIntegrationResponseSerializer : JsonDeserializer<Response> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Response {
        val resultJson = json.asJsonObject
        // The nested request goes back through the context, so whichever adapter the same Gson
        // instance has for Request reads it.
        val request = context.deserialize<Request>(resultJson.get("request"), Request::class.java)
        val headers = resultJson.get("headers").asJsonObject
        val headersMap: MutableMap<String, String> = LinkedHashMap()
        headers.entrySet().forEach{
            headersMap[it.key] = it.value.asString
        }
        val body = Base64.decode(resultJson.get("body").asString, Base64.DEFAULT)
        return ContentProtectionResponse(
                request,
                resultJson.get("url").asString,
                resultJson.get("status").asInt,
                resultJson.get("statusText").asString,
                headersMap,
                body
        )
    }
}
