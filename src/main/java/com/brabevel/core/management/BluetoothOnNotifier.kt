/*
 * Hands the given listener a Bluetooth service state update of On.
 */
package com.brabevel.core.management

object BluetoothOnNotifier: (PermissionManager.Listener) -> Unit {
    override fun invoke(listener: PermissionManager.Listener) {
        listener.onBluetoothServiceStateUpdate(BluetoothServiceState.On)
    }
}
