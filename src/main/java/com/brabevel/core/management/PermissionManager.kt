/*
 * Contract for checking and requesting the location, Bluetooth, foreground-service and
 * notification permissions and services, and for telling registered Listener objects when they
 * change. Read-only properties and is* functions report current state, and the should* properties
 * are writable flags. The request* functions start requests. The companion holds two fixed request
 * codes that result handlers can match against.
 */
package com.brabevel.core.management

import android.app.Activity
import android.bluetooth.BluetoothManager

import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.interfaces.PointrManager

interface PermissionManager: PointrManager, Advertiser<PermissionManager.Listener> {
    /**
     * Nullable, so callers must check it before reaching Bluetooth through it.
     */
    val bluetoothManager: BluetoothManager?

    val hasLocationPermissionAlwaysOrWhileInUse: Boolean

    fun isLocationServicesEnabled(): Boolean
    val hasLocationPermissionAlways: Boolean
    val hasLocationPermissionWhileInUse: Boolean
    val hasLocationPermissionNotPrecise: Boolean
    val locationPermissionState: LocationPermissionState
    val hasBluetoothPermission: Boolean
    val hasBluetoothConnectPermission: Boolean
    val hasForegroundServicePermission: Boolean
    val hasNotificationPermission: Boolean
    val bluetoothPermissionState: BluetoothPermissionState
    fun isBluetoothServicesEnabled(): Boolean
    fun isBleScanAlwaysEnabled(): Boolean
    val bluetoothServiceState: BluetoothServiceState

    var shouldRequestLocationPermissionForWhileInUse: Boolean
    var shouldRequestLocationPermissionForAlways: Boolean
    var shouldRequestLocationService: Boolean
    var shouldRequestBluetoothService: Boolean
    var shouldRequestBluetoothPermission: Boolean
    var shouldRequestNotificationPermission: Boolean

    /**
     * Takes an Activity but no request code; requestBluetoothService takes neither, while each
     * permission request below takes both.
     */
    fun requestLocationService(activity: Activity)
    fun requestBluetoothService()
    fun requestLocationPermissionForWhileInUse(activity: Activity, requestCode: Int)
    fun requestLocationPermissionForAlways(activity: Activity, requestCode: Int)
    fun requestBluetoothPermission(activity: Activity, requestCode: Int)
    fun requestBluetoothConnectPermission(activity: Activity, requestCode: Int)
    fun requestNotificationPermission(activity: Activity, requestCode: Int)

    /**
     * Request only the necessary permissions to make the engine work. This could involve requesting Location, Bluetooth, etc.
     */
    fun requestOnlyNecessaryPermissions(activity: Activity, requestCode: Int)

    /**
     * Holds the request codes of the location settings dialog and the Bluetooth scan permission request. Extension members can also be
     * declared on PermissionManager.Companion and called as PermissionManager.name.
     */
    companion object {
        // The two codes differ (1001 and 1002), so one result handler can tell them apart; request
        // codes passed to the request functions should avoid both values.
        const val REQUEST_CODE_FOR_ENABLING_LOCATION_SERVICE = 1001
        const val BLUETOOTH_SCAN_PERMISSION_REQUEST_CODE = 1002
    }

    /**
     * Every callback has an empty default body, so implementers override only the events they
     * need.
     */
    interface Listener: PTRListener {
        fun onLocationServiceStateUpdate(isEnabled: Boolean) {}
        fun onLocationPermissionGranted(state: LocationPermissionState) {}
        fun onBluetoothServiceStateUpdate(state: BluetoothServiceState) {}
        fun onBluetoothPermissionGranted(state: BluetoothPermissionState) {}
        fun onNotificationPermissionGranted() {}
    }
}
