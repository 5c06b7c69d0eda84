package com.valsafen.android.api.source.drm

/**
 * The licence settings of one key system: where to get the licence, with which headers and query
 * parameters, whether it is kept, and whether it is decrypted in software.
 */
open class KeySystemConfiguration @JvmOverloads constructor(
    val licenseAcquisitionURL: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val queryParameters: Map<String, String> = emptyMap(),
    val licenseType: LicenseType? = null,
    val forceSoftwareDecrypt: Boolean = false,
)
