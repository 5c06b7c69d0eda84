package com.valsafen.android.internal.drmsystem

/**
 * The registration a Titanium licence server asks of a device: a description of the device and
 * of its DRM system.
 */
data class LatensRegistration(
    val DeviceInfo: TitaniumDeviceInfo
)
