package com.valsafen.android.api.source.drm

/**
 * ClearKey settings: a licence URL, or the keys themselves, which then need no licence request.
 */
class ClearkeyKeySystemConfiguration @JvmOverloads constructor(
    licenseAcquisitionURL: String? = null,
    headers: Map<String, String> = emptyMap(),
    queryParameters: Map<String, String> = emptyMap(),
    val keys: List<ClearkeyDecryptionKey>? = null,
) : KeySystemConfiguration(licenseAcquisitionURL, headers, queryParameters)
