/*
 * Picks the concrete DRMConfiguration class for a JSON object from its "integration" field and
 * deserializes into that class. Known pre-integrated ids go through the context, so other adapters
 * registered on the calling Gson apply to their fields. Custom and untagged configurations go
 * through a private default Gson into the base class. A non-object element throws from
 * asJsonObject, and an unrecognized integration throws JsonParseException.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.preintegration.AxinomDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.AzureDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.ConaxDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.DRMTodayConfiguration
import com.valsafen.android.api.source.drm.preintegration.IrdetoConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.TitaniumDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.VudrmDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.XstreamConfiguration
import java.lang.reflect.Type

class DRMConfigurationSerializer : JsonDeserializer<DRMConfiguration> {
    /**
     * A separate default Gson is needed because, if this class is registered for DRMConfiguration,
     * asking the context for that same type would call back into this method without end.
     */
    private val gson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DRMConfiguration {
        return if (json.asJsonObject.has("integration")) {
            val type = json.asJsonObject.get("integration").asString

            // DRMIntegrationId.from returns null for a value it does not know, which reaches the
            // null branch; as an expression, this when must list every id to stay exhaustive.
            when (DRMIntegrationId.from(type)) {
                DRMIntegrationId.TITANIUM -> context.deserialize(json, TitaniumDRMConfiguration::class.java)
                DRMIntegrationId.VUDRM -> context.deserialize(json, VudrmDRMConfiguration::class.java)
                DRMIntegrationId.KEYOS -> context.deserialize(json, KeyOSDRMConfiguration::class.java)
                DRMIntegrationId.CONAX -> context.deserialize(json, ConaxDRMConfiguration::class.java)
                DRMIntegrationId.DRMTODAY -> context.deserialize(json, DRMTodayConfiguration::class.java)
                DRMIntegrationId.IRDETO -> context.deserialize(json, IrdetoConfiguration::class.java)
                DRMIntegrationId.XSTREAM -> context.deserialize(json, XstreamConfiguration::class.java)
                DRMIntegrationId.AXINOM -> context.deserialize(json, AxinomDRMConfiguration::class.java)
                DRMIntegrationId.AZURE -> context.deserialize(json, AzureDRMConfiguration::class.java)
                DRMIntegrationId.CUSTOM -> gson.fromJson(json, DRMConfiguration::class.java)
                null -> throw JsonParseException("DRM Integration does not exist")
            }
        } else {
            gson.fromJson(json, DRMConfiguration::class.java)
        }
    }
}
