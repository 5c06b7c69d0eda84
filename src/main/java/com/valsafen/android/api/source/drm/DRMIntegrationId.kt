package com.valsafen.android.api.source.drm

import com.google.gson.annotations.SerializedName

/**
 * The content protection integrations a [DRMConfiguration] can name, by their id in a source's
 * "integration" field.
 */
enum class DRMIntegrationId(val integrationId: String) {
    @SerializedName("titanium")
    TITANIUM("titanium"),
    @SerializedName("vudrm")
    VUDRM("vudrm"),
    @SerializedName("keyos")
    KEYOS("keyos"),
    @SerializedName("conax")
    CONAX("conax"),
    @SerializedName("drmtoday")
    DRMTODAY("drmtoday"),
    @SerializedName("irdeto")
    IRDETO("irdeto"),
    @SerializedName("xstream")
    XSTREAM("xstream"),
    @SerializedName("axinom")
    AXINOM("axinom"),
    @SerializedName("azure")
    AZURE("azure"),
    @SerializedName("custom")
    CUSTOM("custom");

    companion object {
        /** The integration with the given id, or null for an unknown one. */
        @JvmStatic
        fun from(id: String): DRMIntegrationId? = values().firstOrNull { it.integrationId.equals(id, ignoreCase = true) }
    }
}
