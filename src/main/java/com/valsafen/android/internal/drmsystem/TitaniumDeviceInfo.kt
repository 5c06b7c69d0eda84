/*
 * Carries descriptive device and DRM strings as one immutable value.
 */
package com.valsafen.android.internal.drmsystem

/**
 * FormatVersion must be supplied, while every other field is nullable, so an instance can be built
 * with only that field known.
 */
data class TitaniumDeviceInfo(
    val FormatVersion: String,
    val DeviceType: String?,
    val OSType: String?,
    val OSVersion: String?,
    val DRMProvider: String?,
    val DRMVersion: String?,
    val DRMType: String?,
    val DeviceVendor: String?,
    val DeviceModel: String?
)
