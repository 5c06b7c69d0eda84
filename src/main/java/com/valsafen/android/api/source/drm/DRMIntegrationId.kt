package com.valsafen.android.api.source.drm

/**
 * The content protection integrations a [DRMConfiguration] can name, by their id in a source's
 * "integration" field.
 */
enum class DRMIntegrationId(val integrationId: String) {
    TITANIUM("titanium"),
    VUDRM("vudrm"),
    KEYOS("keyos"),
    CONAX("conax"),
    DRMTODAY("drmtoday"),
    IRDETO("irdeto"),
    XSTREAM("xstream"),
    AXINOM("axinom"),
    AZURE("azure"),
    CUSTOM("custom");

    companion object {
        /** The integration with the given id, or null for an unknown one. */
        @JvmStatic
        fun from(id: String): DRMIntegrationId? = values().firstOrNull { it.integrationId.equals(id, ignoreCase = true) }
    }
}
