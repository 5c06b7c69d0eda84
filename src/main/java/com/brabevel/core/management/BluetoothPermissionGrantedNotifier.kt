/*
 * Hands the given listener a Bluetooth permission grant carrying the Granted state.
 */
package com.brabevel.core.management

object BluetoothPermissionGrantedNotifier : (PermissionManager.Listener) -> Unit {
    override fun invoke(listener: PermissionManager.Listener) {
        listener.onBluetoothPermissionGranted(BluetoothPermissionState.Granted)
    }
}
