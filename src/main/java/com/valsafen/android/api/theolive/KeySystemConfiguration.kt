/*
 * Holds the optional license URL for a single DRM key system.
 */
package com.valsafen.android.api.theolive

data class KeySystemConfiguration(
    val licenseUrl: String?
)
