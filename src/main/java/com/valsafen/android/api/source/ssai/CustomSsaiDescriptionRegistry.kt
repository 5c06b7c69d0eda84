/*
 * Maps integration identifiers to serializers so that custom SSAI descriptions can be turned into
 * JSON and back.
 */
package com.valsafen.android.api.source.ssai

object CustomSsaiDescriptionRegistry {
    private val serializers: MutableMap<String, CustomSsaiDescriptionSerializer> = HashMap()

    @JvmStatic
    fun deserialize(integrationId: String, json: String): CustomSsaiDescription? {
        return serializers[integrationId]?.fromJson(json)
    }

    @JvmStatic
    fun register(customIntegration: String, serializer: CustomSsaiDescriptionSerializer) {
        // A later registration under the same identifier replaces the earlier serializer. Lookups
        // for unregistered identifiers return null.
        serializers[customIntegration] = serializer
    }

    @JvmStatic
    fun serialize(value: CustomSsaiDescription): String? {
        return serializers[value.customIntegration]?.toJson(value)
    }
}
