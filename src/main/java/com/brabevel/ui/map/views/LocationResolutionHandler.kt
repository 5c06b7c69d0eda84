/*
 * Handles the result of a location-settings check by prompting the user to fix location, Bluetooth
 * or neither. An error that can be resolved is shown through the fragment's location launcher.
 * With no error, Bluetooth may be requested. Otherwise the fragment's queued ready operations run.
 */
package com.brabevel.ui.map.views

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.common.api.ResolvableApiException

internal class LocationResolutionHandler(
    private val fragment: PTRMapWidgetFragment
) : (ResolvableApiException?) -> Unit {

    override fun invoke(exception: ResolvableApiException?) {
        // Launches the exception's resolution intent sender through the fragment's launcher for
        // location services.
        exception?.let {
            fragment.locationServiceRequest.launch(
                IntentSenderRequest.Builder(it.resolution).build()
            )
        } ?: run {
            // Every check must be strictly true or false, so a null pointr or permission manager
            // falls through to the else branch.
            if (fragment.pointr?.permissionManager?.hasBluetoothPermission == true &&
                fragment.pointr?.permissionManager?.isBluetoothServicesEnabled() == false &&
                fragment.pointr?.permissionManager?.hasBluetoothConnectPermission == true
            ) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                fragment.bluetoothEnableLauncher.launch(enableBtIntent)
            } else {
                // Location is settled and Bluetooth needs no prompt, so the deferred work can go
                // ahead.
                fragment.obReadyTaskHandler.runPendingOperations()
            }
        }
    }
}
