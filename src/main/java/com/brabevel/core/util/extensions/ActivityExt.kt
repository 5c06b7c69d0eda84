/*
 * Extensions for an Activity that deal with device location. One checks whether the current
 * location settings satisfy a high-accuracy request and reports the result through a callback. One
 * opens the system screen for this app, and one reads whether location services are on.
 */
package com.brabevel.core.util.extensions

import android.app.Activity
import android.content.Intent
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.brabevel.core.nativecore.wrappers.Plog
import location.internal.SettingsClient

/**
 * The callback gets null when the settings check succeeds, or the ResolvableApiException when the
 * failure can be resolved. Any other failure never invokes the callback. The success and failure
 * listeners are registered with this Activity.
 */
internal fun Activity.ptrHandleLocationRequest(callBack: (exception: Exception?) -> Unit) {
    val locationRequest: LocationRequest =
        LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

    SettingsClient(this).checkLocationSettings(builder.build())
        .addOnSuccessListener(this) {
            callBack.invoke(null)
        }
        .addOnFailureListener(this) { exception ->
            if (exception is ResolvableApiException) {
                try {
                    // The callback may start the resolution itself, so an
                    // IntentSender.SendIntentException it throws is logged as a warning and not
                    // propagated.
                    callBack.invoke(exception)
                } catch (sendEx: IntentSender.SendIntentException) {
                    Plog.w(sendEx.localizedMessage)
                }
            }
        }
}

fun Activity.ptrOpenLocationSettings() {
    // Opens the app-details settings page for this package, not the location settings screen,
    // using a URI such as "package:<packageName>".
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    val uri = Uri.fromParts("package", packageName, null)
    intent.data = uri
    startActivity(intent)
}

/**
 * Whether the device's location services are switched on, as PermissionManager reports it.
 */
fun Activity.ptrIsLocationServicesEnabled(): Boolean {
    // Reads the flag from LocationManager directly.
    val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return lm.isLocationEnabled
}
