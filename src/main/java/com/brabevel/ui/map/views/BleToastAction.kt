/*
 * Callback that asks the owning fragment to run its Bluetooth-state handling.
 */
package com.brabevel.ui.map.views

internal class BleToastAction(private val fragment: PTRMapWidgetFragment) : (() -> Unit) {
    override fun invoke() {
        fragment.handleBluetoothStateAction()
    }
}
