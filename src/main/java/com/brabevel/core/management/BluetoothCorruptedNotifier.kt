/*
 * Hands the given listener a Bluetooth service state update of Corrupted.
 */
package com.brabevel.core.management

object BluetoothCorruptedNotifier : (PermissionManager.Listener) -> Unit {
    override fun invoke(listener: PermissionManager.Listener) {
        listener.onBluetoothServiceStateUpdate(BluetoothServiceState.Corrupted)
    }
}
