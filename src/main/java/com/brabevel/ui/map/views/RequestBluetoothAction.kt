package com.brabevel.ui.map.views

import com.brabevel.core.management.Pointr

/**
 * Requests the Bluetooth service through the permission manager
 */
internal object RequestBluetoothAction : Function0<Unit> {
    override fun invoke() {
        // Does nothing when Pointr or its permission manager is unavailable.
        Pointr.getPointr()?.permissionManager?.requestBluetoothService()
    }
}
