/*
 * Hands the given listener an On Bluetooth service update, as BluetoothOnNotifier does.
 */
package com.brabevel.core.management

object BluetoothOnStateNotifier : (PermissionManager.Listener) -> Unit {
    override fun invoke(listener: PermissionManager.Listener) {
        listener.onBluetoothServiceStateUpdate(BluetoothServiceState.On)
    }
}
