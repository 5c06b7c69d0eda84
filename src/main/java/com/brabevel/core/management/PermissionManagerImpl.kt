/*
 * Tracks the app's location, Bluetooth and notification permissions and service states, and
 * reports changes to registered listeners. On construction it hands the permission registry a list
 * of permissions chosen by OS version, and the registry reports grants back through
 * onPermissionGranted. start() subscribes this object to the location-provider and Bluetooth state
 * receivers, whose callbacks update bluetoothServiceState and then notify every listener through
 * the advertiser. stop() removes all listeners and unsubscribes, so calls to start and stop should
 * be paired. Most request methods open a system dialog or settings flow only when the matching
 * check finds the permission or service missing, and log otherwise.
 */
package com.brabevel.core.management

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.brabevel.core.IgnoreEventLambda
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.receiver.BluetoothStateChangeReceiver
import com.brabevel.core.receiver.LocationProviderChangeReceiver
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PermissionRegistry
import com.brabevel.core.util.internal.advertise
import location.internal.SettingsClient

/**
 * Acts as a listener for the registry and both broadcast receivers at once, so every state change
 * arrives through one of its callback overrides.
 */
internal class PermissionManagerImpl
constructor(
    applicationContext: Context,
    permissionRegistry: PermissionRegistry
):
    PermissionManager,
    PermissionRegistry.Listener,
    LocationProviderChangeReceiver.Listener,
    BluetoothStateChangeReceiver.Listener
{
    // Must be declared above bluetoothServiceState, because that property's initializer runs in
    // declaration order and reaches this context through bluetoothManager.
    private val context: Context = applicationContext
    // Every state change is sent through this advertiser, wrapped in a PermissionListenerForwarder
    // around a notifier object.
    internal val advertiser = PTRAdvertiserImpl<PermissionManager.Listener>()

    // This flag and shouldRequestLocationPermissionForWhileInUse decide what
    // requestOnlyNecessaryPermissions asks for.
    override var shouldRequestBluetoothPermission = true
    override var shouldRequestBluetoothService = true
    override var shouldRequestLocationService = true
    override var shouldRequestLocationPermissionForAlways = true
    override var shouldRequestLocationPermissionForWhileInUse = true
    override var shouldRequestNotificationPermission = true

    // Read once at construction from the adapter's enabled state; after that it changes only in
    // the receiver callbacks, so it can go stale until start() has been called.
    override var bluetoothServiceState: BluetoothServiceState
        = if (isBluetoothServicesEnabled()) BluetoothServiceState.On else BluetoothServiceState.Off
        private set

    init
    {
        // Worked example: on API 33 the list is fine, coarse, background, scan, connect and post
        // notifications (6 entries); on API 30 it is fine, coarse, BLUETOOTH_ADMIN, BLUETOOTH and
        // background (5 entries).
        mutableListOf<String>().apply{
            addAll(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                addAll(arrayOf(Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH))

            add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                addAll(arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                add(Manifest.permission.POST_NOTIFICATIONS)
        }.run{
            // The registry calls back into onPermissionGranted on this object with whichever
            // permissions it finds granted.
            permissionRegistry.checkPermissionsOrStartChecking(this, this@PermissionManagerImpl, 1000L, true)
        }
    }

    override fun addListener(listener: PermissionManager.Listener)
    {
        advertiser.addListener(listener)
    }

    // On API 31 and up the manager is always fetched; below that it is null unless both legacy
    // Bluetooth permissions are held, and callers treat null as Bluetooth being unavailable.
    override val bluetoothManager: BluetoothManager?
        get()
        {
            var bluetoothManager: BluetoothManager? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                || (hasPermission(Manifest.permission.BLUETOOTH) && hasPermission(Manifest.permission.BLUETOOTH_ADMIN))
            )
                bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

            return bluetoothManager
        }

    // Below API 31 this is always Ineligible, even when the legacy permissions are held; on 31 and
    // up it depends only on BLUETOOTH_SCAN.
    override val bluetoothPermissionState: BluetoothPermissionState
        get()
        {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && hasBluetoothPermission)
                BluetoothPermissionState.Granted
            else
                BluetoothPermissionState.Ineligible
        }

    override val hasBluetoothConnectPermission: Boolean
        get()
        {
            // Below API 31 the legacy BLUETOOTH and BLUETOOTH_ADMIN pair counts; on 31 and up the
            // first clause is false, so only BLUETOOTH_CONNECT decides.
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                        && hasPermission(Manifest.permission.BLUETOOTH) && hasPermission(Manifest.permission.BLUETOOTH_ADMIN))
                    || hasPermission(Manifest.permission.BLUETOOTH_CONNECT)
        }

    override val hasBluetoothPermission: Boolean
        get()
        {
            // Same split as hasBluetoothConnectPermission, but the API 31+ permission checked is
            // BLUETOOTH_SCAN.
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                        && hasPermission(Manifest.permission.BLUETOOTH) && hasPermission(Manifest.permission.BLUETOOTH_ADMIN))
                    || hasPermission(Manifest.permission.BLUETOOTH_SCAN)
        }

    override val hasForegroundServicePermission: Boolean
        get()
        {
            return hasPermission(Manifest.permission.FOREGROUND_SERVICE)
        }

    override val hasLocationPermissionAlways: Boolean
        get()
        {
            return hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }

    override val hasLocationPermissionAlwaysOrWhileInUse: Boolean
        get()
        {
            return hasLocationPermissionAlways || hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        }

    override val hasLocationPermissionNotPrecise: Boolean
        get()
        {
            // True only for an approximate-only grant: coarse location held while fine location is
            // not.
            return !hasLocationPermissionWhileInUse && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

    override val hasLocationPermissionWhileInUse: Boolean
        get()
        {
            return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        }

    override val hasNotificationPermission: Boolean
        get()
        {
            // Android 13 added a runtime notification permission; on older versions this falls
            // back to whether the user has left the app's notifications enabled.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                hasPermission(Manifest.permission.POST_NOTIFICATIONS)
            else
                NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

    override val locationPermissionState: LocationPermissionState
        get()
        {
            // Always is checked first, so a holder of both background and fine location reports
            // Always.
            return when
            {
                hasLocationPermissionAlways -> LocationPermissionState.Always
                hasLocationPermissionWhileInUse -> LocationPermissionState.WhileInUse
                else -> LocationPermissionState.Indeterminate
            }
        }

    override fun isBluetoothServicesEnabled(): Boolean
    {
        return bluetoothManager?.adapter?.isEnabled == true
    }

    override fun isBleScanAlwaysEnabled(): Boolean
    {
        return try {
            // Settings.Global.getInt without a default throws if the setting is absent; that case,
            // like any other failure, yields false.
            Settings.Global.getInt(context.contentResolver, "ble_scan_always_enabled") != 0
        } catch (ignored: Throwable) {
            false
        }
    }

    override fun isLocationServicesEnabled(): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isLocationEnabled
    }

    override fun onBluetoothCorrupted()
    {
        // The state is updated before notifying, so listeners that read bluetoothServiceState
        // during the callback see the new value.
        bluetoothServiceState = BluetoothServiceState.Corrupted

        advertiser.advertise(PermissionListenerForwarder(BluetoothCorruptedNotifier))
    }

    override fun onBluetoothRestored()
    {
        bluetoothServiceState = BluetoothServiceState.On

        // Restoring uses BluetoothOnNotifier, while a plain STATE_ON broadcast below uses
        // BluetoothOnStateNotifier, so listeners can tell the two cases apart.
        advertiser.advertise(PermissionListenerForwarder(BluetoothOnNotifier))
    }

    override fun onBluetoothStateChanged(bluetoothState: Int)
    {
        // Transitional states such as turning on or off fall to the empty branch and leave
        // bluetoothServiceState unchanged.
        when (bluetoothState)
        {
            BluetoothAdapter.STATE_OFF ->
            {
                bluetoothServiceState = BluetoothServiceState.Off

                advertiser.advertise(PermissionListenerForwarder(BluetoothOffNotifier))
            }

            BluetoothAdapter.STATE_ON ->
            {
                bluetoothServiceState = BluetoothServiceState.On

                advertiser.advertise(PermissionListenerForwarder(BluetoothOnStateNotifier))
            }

            else -> {}
        }
    }

    override fun onLocationServiceStateChanged()
    {
        super.onLocationServiceStateChanged()

        // The notifier is given this manager, so it can read the current location state when it
        // runs.
        advertiser.advertise(PermissionListenerForwarder(LocationServiceStateNotifier(this)))
    }

    override fun onPermissionGranted(grantedPermissions: List<String>)
    {
        // toSet drops duplicates, so each permission notifies at most once per call; if fine and
        // background location arrive in one batch, both the WhileInUse and the Always
        // notifications are sent.
        for (permission in grantedPermissions.toSet())
        {
            // Only these four permissions notify; coarse location, BLUETOOTH_CONNECT and the
            // legacy Bluetooth permissions are granted silently.
            when (permission)
            {
                Manifest.permission.BLUETOOTH_SCAN ->
                    advertiser.advertise(PermissionListenerForwarder(BluetoothPermissionGrantedNotifier))

                Manifest.permission.ACCESS_FINE_LOCATION ->
                    advertiser.advertise(PermissionListenerForwarder(LocationPermissionWhileInUseNotifier))

                Manifest.permission.ACCESS_BACKGROUND_LOCATION ->
                    advertiser.advertise(PermissionListenerForwarder(LocationPermissionAlwaysNotifier))

                Manifest.permission.POST_NOTIFICATIONS ->
                    advertiser.advertise(PermissionListenerForwarder(NotificationPermissionGrantedNotifier))
            }
        }
    }

    override fun removeListener(listener: PermissionManager.Listener)
    {
        advertiser.removeListener(listener)
    }

    override fun requestBluetoothConnectPermission(activity: Activity, requestCode: Int)
    {
        if (!hasBluetoothConnectPermission)
            // The result is delivered to the activity's permission-result callback under
            // requestCode, not to this class; listeners hear of a grant through
            // onPermissionGranted.
            activity.requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_CONNECT), requestCode)
        else
            Plog.i("Already has Bluetooth Connect Permission")
    }

    override fun requestBluetoothPermission(activity: Activity, requestCode: Int)
    {
        if (!hasBluetoothPermission)
            activity.requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_SCAN), requestCode)
        else
            Plog.i("Already has Bluetooth Permission.")
    }

    override fun requestBluetoothService()
    {
        // The checks run in this order: no adapter, then already enabled, then missing
        // permissions, and each case only logs.
        if (bluetoothManager?.adapter == null)
        {
            Plog.w("Your device does not support bluetooth.")
            return
        }

        if (!isBluetoothServicesEnabled())
        {
            if (hasBluetoothPermission && hasBluetoothConnectPermission)
                // FLAG_ACTIVITY_NEW_TASK is needed because context is the application context, not
                // an Activity.
                context.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK))
            else
                Plog.w("Don't have necessary Bluetooth Permissions for enabling Bluetooth Service.")
        }
        else
        {
            Plog.i("Bluetooth Service is already enabled.")
        }
    }

    override fun requestLocationPermissionForAlways(activity: Activity, requestCode: Int)
    {
        // Background location can only be requested once fine location is held, so this returns
        // early instead of showing a dialog that would fail.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
        {
            Plog.w("To be able to ask for Location Permission For Always, Location Permission For While in Use should already had been granted.")
            return
        }

        if (!hasLocationPermissionAlways)
        {
            activity.requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), requestCode)
        }
        else
        {
            Plog.i("Location Permission For Always is already granted.")
        }
    }

    override fun requestLocationPermissionForWhileInUse(activity: Activity, requestCode: Int)
    {
        if (!hasLocationPermissionWhileInUse)
        {
            activity.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), requestCode)
        }
        else
        {
            Plog.i("Location Permission For While in Use is already granted.")
        }
    }

    override fun requestLocationService(activity: Activity)
    {
        if (!isLocationServicesEnabled())
        {
            val locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            val locationSettingsBuilder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

            // Success is ignored because location is then usable; a failure goes to
            // resolveLocationException. Both listeners are tied to the activity's lifecycle.
            SettingsClient(activity)
                .checkLocationSettings(locationSettingsBuilder.build())
                .addOnSuccessListener(activity, IgnoreEventLambda)
                .addOnFailureListener(activity) { e -> resolveLocationException(activity, e) }
        }
        else
        {
            Plog.i("Location Service is already enabled.")
        }
    }

    override fun requestNotificationPermission(activity: Activity, requestCode: Int)
    {
        // Below Android 13 nothing is requested, because there is no runtime notification
        // permission there.
        if (!hasNotificationPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), requestCode)
    }

    override fun requestOnlyNecessaryPermissions(activity: Activity, requestCode: Int)
    {
        // Worked example: with both flags true on API 31 or higher, fine location and
        // BLUETOOTH_SCAN are asked for in one dialog; below 31 only fine location is asked for;
        // with both flags false nothing is requested. Permissions already held are not filtered
        // out.
        mutableListOf<String>().apply {

            if (shouldRequestLocationPermissionForWhileInUse) add(Manifest.permission.ACCESS_FINE_LOCATION)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && shouldRequestBluetoothPermission)
                add(Manifest.permission.BLUETOOTH_SCAN)

            // Background location and notification permissions are not requested here.

        }.run {
            if (isNotEmpty()) activity.requestPermissions(this.toTypedArray(), requestCode)
        }
    }

    override fun start()
    {
        Plog.v("PermissionManager starting...")

        // Bluetooth and location-provider changes reach this object only after these
        // registrations.
        LocationProviderChangeReceiver.getInstance().addListener(context, this)
        BluetoothStateChangeReceiver.getInstance().addListener(context, this)
    }

    override fun stop()
    {
        Plog.v("PermissionManager stopping")

        // Listeners are cleared, so callers must add them again after a later start().
        advertiser.removeAllListeners()

        LocationProviderChangeReceiver.getInstance().removeListener(context, this)
        BluetoothStateChangeReceiver.getInstance().removeListener(context, this)
    }

    private fun hasPermission(permission: String): Boolean
    {
        return try
        {
            // Any exception thrown while checking counts as not granted and is logged.
            androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
        catch (e: Exception)
        {
            Plog.w(e.localizedMessage ?: "")

            false
        }
    }

    companion object
    {
        private fun resolveLocationException(activity: Activity, e: Exception)
        {
            // Only failures the user can resolve show a system dialog, whose result returns to the
            // activity under REQUEST_CODE_FOR_ENABLING_LOCATION_SERVICE; other failures are
            // dropped.
            if (e is ResolvableApiException)
            {
                try
                {
                    e.startResolutionForResult(activity, PermissionManager.REQUEST_CODE_FOR_ENABLING_LOCATION_SERVICE)
                }
                catch (sendEx: IntentSender.SendIntentException)
                {
                    Plog.w(sendEx.localizedMessage)
                }
            }
        }
    }
}
