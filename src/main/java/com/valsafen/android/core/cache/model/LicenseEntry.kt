/*
 * Cache record tying a key to references and an offline license key set id.
 */
package com.valsafen.android.core.cache.model

class LicenseEntry(
    key: String,
    val references: Array<String>,
    val offlineLicenseKeySetId: String
) : Entry(key) {
    companion object {
        private const val serialVersionUID = -8043526009562790811L
    }
}
