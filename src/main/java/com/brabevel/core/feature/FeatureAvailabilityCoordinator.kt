/*
 * Reports the device's Bluetooth, location-services and permission states to native code, first as
 * a snapshot when started and then as each change arrives. start() reads the current states from
 * the platform and the PermissionManager, pushes each one as a feature/state pair through
 * updateNativeFeatureStateChanged0, and then subscribes to the Bluetooth receiver and the
 * permission manager. stop() undoes those subscriptions. The callbacks map a platform value to a
 * SystemFeatureState constant and ignore values outside their when branches. When the system's
 * scan-always setting is on, location events also drive the BLE state and the Bluetooth permission
 * state.
 */
package com.brabevel.core.feature

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE
import android.content.pm.PackageManager.FEATURE_LOCATION
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import com.brabevel.core.AbstractListenerAdvertiser
import com.brabevel.core.feature.SystemFeatureState.Companion.ALWAYS
import com.brabevel.core.feature.SystemFeatureState.Companion.CORRUPTED
import com.brabevel.core.feature.SystemFeatureState.Companion.DENIED
import com.brabevel.core.feature.SystemFeatureState.Companion.OFF
import com.brabevel.core.feature.SystemFeatureState.Companion.ON
import com.brabevel.core.feature.SystemFeatureState.Companion.PROVISIONAL
import com.brabevel.core.feature.SystemFeatureState.Companion.UNSUPPORTED
import com.brabevel.core.feature.SystemFeatureState.Companion.WHILE_IN_USE
import com.brabevel.core.feature.SystemFeatureState.Companion.stateName
import com.brabevel.core.management.BluetoothPermissionState
import com.brabevel.core.management.BluetoothServiceState
import com.brabevel.core.management.LocationPermissionState
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.receiver.BluetoothStateChangeReceiver
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.extensions.missingSystemFeature
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Every native update targets the nativeRef inherited from AbstractListenerAdvertiser, and
 * listener registration for FeatureAvailabilityInterface.Listener goes through addListener0 and
 * removeListener0 with that same reference.
 */
internal open class FeatureAvailabilityCoordinator(
        nativeRef: CppSharedPtr,
        private val context: Context,
        private val permissionManager: PermissionManager
) : FeatureAvailabilityInterface,
        AbstractListenerAdvertiser<FeatureAvailabilityInterface.Listener>(nativeRef), BluetoothStateChangeReceiver.Listener, PermissionManager.Listener {

    /**
     * Guards start and stop: compareAndSet lets only one caller flip the flag, so a repeated start
     * or stop returns early without registering or removing listeners twice.
     */
    private val started = AtomicBoolean()

    final override fun start() {
        if (started.compareAndSet(false, true).not()) {
            Plog.v("${FeatureAvailabilityCoordinator::class.java} is already started. Won't start again")
            return
        }

        // With the permission granted, the Bluetooth permission is reported as ALWAYS; below API
        // 31 without it, nothing is reported here for that feature.
        if (permissionManager.hasBluetoothPermission) {
            Plog.v("BluetoothPermission is granted. Setting permission state to ON")
            reportBluetoothPermissionState(ALWAYS)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Plog.v("Updating current bluetooth state.")
            reportBluetoothPermissionState(if (permissionManager.hasBluetoothPermission) ALWAYS else DENIED)
        }

        Plog.v("Checking BLE state")
        // A device without BLE is reported UNSUPPORTED and gets no Bluetooth receiver
        // subscription, so it never receives later adapter on/off changes from that receiver.
        if (context.missingSystemFeature(FEATURE_BLUETOOTH_LE)) {
            Plog.w("Device does not support BLE!")
            updateNativeFeatureStateChanged0(
                    nativeRef = nativeRef,
                    feature = SystemFeature.BLE,
                    state = UNSUPPORTED
            )
        } else {
            // Subscribing before reading the adapter means a state change that lands after the
            // read still reaches onBluetoothStateChanged. A null bluetoothManager or adapter makes
            // the check false, so BLE is reported OFF.
            BluetoothStateChangeReceiver.getInstance().addListener(context, this)
            val blueToothPermissionState = if (permissionManager.bluetoothManager?.adapter?.isEnabled == true) {
                Plog.v("Bluetooth is enabled. Setting BLE state ON")
                ON
            } else {
                Plog.v("Bluetooth is not enabled. Setting BLE state OFF")
                OFF
            }
            updateNativeFeatureStateChanged0(
                    nativeRef = nativeRef,
                    feature = SystemFeature.BLE,
                    state = blueToothPermissionState
            )
        }

        Plog.v("Checking Location services")
        if (context.missingSystemFeature(FEATURE_LOCATION)) {
            Plog.w("Device does not support GPS")
            updateNativeFeatureStateChanged0(
                    nativeRef = nativeRef,
                    feature = SystemFeature.LOCATION,
                    state = UNSUPPORTED
            )
        } else {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            if (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
                Plog.v("gps enabled. Setting Locations services state to ON")
                updateNativeFeatureStateChanged0(
                        nativeRef = nativeRef,
                        feature = SystemFeature.LOCATION,
                        state = ON
                )
                // With the scan-always setting on, BLE is reported ON once location is found on,
                // even if OFF was just sent above: for example, adapter disabled, GPS enabled and
                // setting 1 send BLE OFF and then ON.
                if (isBleScanAlwaysEnabled()) {
                    Plog.v("Bluetooth scanning is enabled for location services")
                    updateNativeFeatureStateChanged0(feature = SystemFeature.BLE, state = ON, nativeRef = this.nativeRef)
                }
            } else if (locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
                Plog.v("gps is not enabled but network is enabled. Setting Locations services state to ON")
                updateNativeFeatureStateChanged0(
                        nativeRef = nativeRef,
                        feature = SystemFeature.LOCATION,
                        state = ON
                )
                if (isBleScanAlwaysEnabled()) {
                    Plog.v("Bluetooth scanning is enabled for location services")
                    updateNativeFeatureStateChanged0(feature = SystemFeature.BLE, state = ON, nativeRef = this.nativeRef)
                }
            } else {
                Plog.w("Neither gps nor network is enabled. Setting Location services state to OFF")
                updateNativeFeatureStateChanged0(feature = SystemFeature.LOCATION, state = OFF, nativeRef = this.nativeRef)
            }
        }

        // For example, only while-in-use granted gives WHILE_IN_USE, neither gives DENIED, and
        // always gives ALWAYS. reportLocationPermissionState also turns ALWAYS into Bluetooth
        // permission ALWAYS when the scan-always setting is on.
        val locationPermissionState = if (permissionManager.hasLocationPermissionAlways) {
            Plog.v("LocationPermission is granted. Setting permission state to ON")
            ALWAYS
        } else {
            Plog.v("Updating current location permission state - as it is not granted.")
            if (permissionManager.hasLocationPermissionWhileInUse) {
                if (permissionManager.hasLocationPermissionAlways.not()) WHILE_IN_USE
                else ALWAYS
            } else DENIED
        }

        reportLocationPermissionState(locationPermissionState)

        // The permission listener is added last, after every initial state has been sent, so its
        // callbacks arrive after the snapshot.
        permissionManager.addListener(this)
    }

    /**
     * Removes both subscriptions; states already sent to native code stay as they were, and
     * start() can run again afterwards because the flag is reset.
     */
    final override fun stop() {
        if (started.compareAndSet(true, false).not()) {
            Plog.v("${FeatureAvailabilityCoordinator::class.java} is already stopped.")
            return
        }

        permissionManager?.removeListener(this)
        BluetoothStateChangeReceiver.getInstance().removeListener(context, this)
    }

    final override fun onLocationPermissionGranted(locationPermissionState: LocationPermissionState) {
        Plog.v("onLocationPermissionGranted. Location permission state = ${locationPermissionState.string}")
        // Indeterminate is reported as DENIED; any location permission value not listed here sends
        // nothing.
        when (locationPermissionState) {
            LocationPermissionState.Always -> {
                reportLocationPermissionState(ALWAYS)
                if (isBleScanAlwaysEnabled()) {
                    reportBluetoothPermissionState(ALWAYS)
                }
            }
            LocationPermissionState.WhileInUse -> reportLocationPermissionState(WHILE_IN_USE)
            LocationPermissionState.Indeterminate -> reportLocationPermissionState(DENIED)
            else -> {
            }
        }
    }

    final override fun onBluetoothPermissionGranted(bluetoothPermissionState: BluetoothPermissionState) {
        Plog.v("onBluetoothPermissionGranted. Bluetooth permission state = ${bluetoothPermissionState.string}")
        // Granted maps to ALWAYS, Ineligible to DENIED and Indeterminate to PROVISIONAL; other
        // values send nothing.
        when(bluetoothPermissionState){
            BluetoothPermissionState.Granted -> reportBluetoothPermissionState(ALWAYS)
            BluetoothPermissionState.Ineligible -> reportBluetoothPermissionState(DENIED)
            BluetoothPermissionState.Indeterminate -> reportBluetoothPermissionState(PROVISIONAL)
            else -> {
            }
        }
    }

    final override fun onLocationServiceStateUpdate(isEnabled: Boolean) {
        if (isEnabled) {
            Plog.v("Location services enabled.")
            updateNativeFeatureStateChanged0(feature = SystemFeature.LOCATION, state = ON, nativeRef = this.nativeRef)
            // BLE follows location services only when the scan-always setting is on and
            // isBluetoothServicesEnabled() returns false. For example, Bluetooth off, setting 1
            // and location turned off send LOCATION OFF and BLE OFF.
            if (isBleScanAlwaysEnabled() && !permissionManager.isBluetoothServicesEnabled()) {
                Plog.v("BLE turned ON.")
                updateNativeFeatureStateChanged0(feature = SystemFeature.BLE, state = ON, nativeRef = this.nativeRef)
            }
        } else {
            Plog.w("Location services disabled.")
            updateNativeFeatureStateChanged0(feature = SystemFeature.LOCATION, state = OFF, nativeRef = this.nativeRef)
            if (isBleScanAlwaysEnabled() && !permissionManager.isBluetoothServicesEnabled()) {
                Plog.w("BLE turned off.")
                updateNativeFeatureStateChanged0(feature = SystemFeature.BLE, state = OFF, nativeRef = this.nativeRef)
            }
        }
    }

    final override fun onBluetoothServiceStateUpdate(bluetoothServiceState: BluetoothServiceState) {
        Plog.d("onBluetoothServiceStateUpdate. Bluetooth service state = ${bluetoothServiceState.string}")
        // Service states other than On and Off send nothing.
        if (bluetoothServiceState == BluetoothServiceState.On) {
            Plog.v("BLE turned ON.")
            updateNativeFeatureStateChanged0(feature = SystemFeature.BLE, state = ON, nativeRef = this.nativeRef)
        } else if (bluetoothServiceState == BluetoothServiceState.Off) {
            Plog.w("BLE turned off.")
            updateNativeFeatureStateChanged0(feature = SystemFeature.BLE, state = OFF, nativeRef = this.nativeRef)
        }
    }

    /**
     * Notification permission changes are not forwarded to native code.
     */
    final override fun onNotificationPermissionGranted() {}

    final override fun onBluetoothStateChanged(bluetoothState: Int) {
        Plog.v("onBluetoothStateChanged. Bluetooth state = " + BluetoothStateChangeReceiver.bluetoothStateToString(bluetoothState))
        // Transitional adapter states are ignored; only the settled STATE_ON and STATE_OFF reach
        // native code.
        when (bluetoothState) {
            BluetoothAdapter.STATE_ON -> {
                Plog.v("BLE turned ON.")
                updateNativeFeatureStateChanged0(feature = SystemFeature.BLE, state = ON, nativeRef = this.nativeRef)
            }

            BluetoothAdapter.STATE_OFF -> {
                Plog.w("BLE turned off.")
                updateNativeFeatureStateChanged0(feature = SystemFeature.BLE, state = OFF, nativeRef = this.nativeRef)
            }

            else -> {
            }
        }
    }

    /**
     * Reports CORRUPTED for BLE, which stays until a later BLE update such as onBluetoothRestored
     * replaces it.
     */
    final override fun onBluetoothCorrupted() {
        Plog.w("BLE turned off.")
        updateNativeFeatureStateChanged0(feature = SystemFeature.BLE, state = CORRUPTED, nativeRef = this.nativeRef)
    }

    /**
     * Restoring sends ON whatever the adapter's current state is.
     */
    final override fun onBluetoothRestored() {
        Plog.w("BLE turned off.")
        updateNativeFeatureStateChanged0(feature = SystemFeature.BLE, state = ON, nativeRef = this.nativeRef)
    }

    /**
     * Whether the system setting that allows Bluetooth scanning while Bluetooth is off is enabled.
     */
    private fun isBleScanAlwaysEnabled(): Boolean {
        // Only a stored value of exactly 1 counts; a missing setting falls back to the default 0
        // and reads as false.
        return try {
            Settings.Global.getInt(context.contentResolver, "ble_scan_always_enabled", 0) == 1
        } catch (e: Settings.SettingNotFoundException) {
            false
        }
    }

    /**
     * Sends the location permission and, for ALWAYS with the scan-always setting on, also
     * Bluetooth permission ALWAYS, so every path that reports location ALWAYS can raise the
     * Bluetooth permission too.
     */
    private fun reportLocationPermissionState(@SystemFeatureState state: Int) {
        Plog.v("Current location permission state is ${state.stateName}")
        updateNativeFeatureStateChanged0(feature = SystemFeature.LOCATION_PERMISSION, state = state, nativeRef = this.nativeRef)
        if (state == ALWAYS && isBleScanAlwaysEnabled()) {
            reportBluetoothPermissionState(ALWAYS)
        }
    }

    private fun reportBluetoothPermissionState(@SystemFeatureState state: Int) {
        Plog.v("Current bluetooth permission state is ${state.stateName}")
        updateNativeFeatureStateChanged0(feature = SystemFeature.BLUETOOTH_PERMISSION, state = state, nativeRef = this.nativeRef)
    }

    /**
     * Native registration returns a wrapper reference, which is the value removeListener0 later
     * takes.
     */
    override external fun addListener0(nativeRef: CppSharedPtr, listener: FeatureAvailabilityInterface.Listener): CppSharedPtr

    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)

    /**
     * Every state change goes through this call, carrying a SystemFeature code and a
     * SystemFeatureState code as plain ints.
     */
    private external fun updateNativeFeatureStateChanged0(nativeRef: CppSharedPtr, feature: Int, state: Int)

    companion object {
        // The native library loads when the class is initialized, before any external method here
        // can run.
        init {
            Pointr.loadLibrary()
        }
    }
}
