/*
 * Hands the given listener a Bluetooth service state update of Off.
 */
package com.brabevel.core.management

object BluetoothOffNotifier : (PermissionManager.Listener) -> Unit {
    override fun invoke(listener: PermissionManager.Listener) {
        listener.onBluetoothServiceStateUpdate(BluetoothServiceState.Off)
    }
}
