/*
 * Builds a one-entry header map whose value is the device and DRM description, serialised to JSON
 * with Gson and then Base64 encoded.
 */
package com.valsafen.android.internal.drmsystem

import android.content.Context
import android.os.Build
import android.util.Base64
import com.google.gson.Gson
import com.valsafen.android.api.source.drm.preintegration.TitaniumDRMConfiguration

/**
 * The headers a Titanium certificate or licence request carries: the device's registration
 * (device and DRM system), as Base64 JSON.
 */
object TitaniumHeaders {
    private const val HEADER_DEVICE_AUTHORIZATION_DATA = "DeviceAuthorizationData"

    @JvmStatic
    fun createTitaniumHeaders(
        context: Context,
        configuration: TitaniumDRMConfiguration,
        cdmDescription: DrmSystem
    ): Map<String, String> {
        // Format version, device type and OS type are fixed, while OS version, vendor and model
        // come from the running device's Build values.
        val deviceInfo = TitaniumDeviceInfo(
            FormatVersion = "1",
            DeviceType = "Android",
            OSType = "Android",
            OSVersion = Build.VERSION.RELEASE,
            DRMProvider = cdmDescription.drmProvider,
            DRMVersion = cdmDescription.drmVersion,
            DRMType = cdmDescription.drmType,
            DeviceVendor = Build.MANUFACTURER,
            DeviceModel = Build.MODEL
        )
        val json = Gson().toJson(TitaniumDeviceAuthorizationData(LatensRegistration(deviceInfo)))
        // NO_WRAP keeps the Base64 text on one line, as a header value must be.
        return mapOf(HEADER_DEVICE_AUTHORIZATION_DATA to Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP))
    }
}
