package com.valsafen.android.api.source.drm

/**
 * The content protection a [com.valsafen.android.api.source.TypedSource] needs: the integration
 * that takes part in its licence exchange (a built-in one, or a custom one registered under
 * [customIntegrationId]), its parameters, and the settings per key system. Each built-in
 * integration has its own subclass.
 */
open class DRMConfiguration @JvmOverloads constructor(
    val integration: DRMIntegrationId = DRMIntegrationId.CUSTOM,
    val customIntegrationId: String? = null,
    val integrationParameters: Map<String, Any> = emptyMap(),
    open val widevine: KeySystemConfiguration? = null,
    open val playready: KeySystemConfiguration? = null,
    val clearkey: ClearkeyKeySystemConfiguration? = null,
)
