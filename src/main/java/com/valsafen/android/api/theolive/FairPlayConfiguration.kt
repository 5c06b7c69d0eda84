/*
 * Holds optional FairPlay license and certificate URLs for content protection.
 */
package com.valsafen.android.api.theolive

data class FairPlayConfiguration(
    val licenseUrl: String?,
    val certificateUrl: String?
)
