/*
 * Decides whether and how to receive location updates, and relays each received location to its
 * own listeners. App state, configuration, permission and location-service callbacks all lead into
 * updateConfiguration and startGpsTracking. updateConfiguration copies the settings for the
 * current foreground or background state into fields. startGpsTracking tears down any existing
 * registration and asks the shared provider client for updates again when every check passes.
 * Locations come in through onGpsLocationReceived and go out through advertise, and
 * startGpsTracking reads the fields that updateConfiguration writes, so the settings must be
 * refreshed before tracking restarts.
 */
package com.brabevel.core.positioning.internal.gps

import android.location.Location
import com.brabevel.core.management.AppStateManager
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.LocationPermissionState
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.models.PointrAppState
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.receiver.GpsBroadcastReceiver
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise
import java.util.concurrent.atomic.AtomicBoolean

internal class GpsTracker(internal val configurationManager: ConfigurationManager,
                          internal val appStateManager: AppStateManager,
                          internal val gpsLocationProviderClient: PTRGpsLocationProviderClient,
                          internal val permissionManager: PermissionManager
) : PTRAdvertiserImpl<GpsTracker.Listener>(),
        AppStateManager.Listener,
        ConfigurationManager.Listener,
        PTRGpsLocationProviderClient.Listener,
        PermissionManager.Listener {

    /**
     * Raw app state: the code treats 0 as unknown, 2 as foreground and 3 as background, and any
     * value other than 3 uses the foreground settings.
     */
    @PointrAppState
    internal var appState: Int = 0
    @GpsAccuracyMode
    private var accuracyMode = 0
    private var updateIntervalInSeconds = 0f
    private var gpsTrackingEnabled = false
    /**
     * Set by updateConfiguration. It is false after an unknown app state or a negative interval,
     * which keeps startGpsTracking from requesting updates.
     */
    private var configValid = false

    internal interface Listener {
        fun onGpsLocationReceived(location: Location)
    }

    internal val configUpdating = AtomicBoolean(false)

    /**
     * Every app state change refreshes the settings and restarts tracking, even when no setting
     * changed, because the background permission check depends on the state.
     */
    override fun onAppStateManagerChangeState(@PointrAppState state: Int) {
        appState = state
        updateConfiguration()
        startGpsTracking()
    }

    @Synchronized
    fun updateConfiguration(): Boolean {
        var retVal = false
        configValid = true

        // App state 0: unknown
        if (appState == 0) {
            configValid = false
            Plog.w("App state is unknown. Returning false to indicate the config is not updated")
            return false
        }

        val positioningCaConfiguration = configurationManager.globalConfiguration.positioningConfiguration
        val isEnabledInCurrentState: Boolean
        val updateIntervalInCurrentState: Float
        val accuracyModeInCurrentState: Int
        // App state 3: background
        if (appState == 3) {
            isEnabledInCurrentState = positioningCaConfiguration.isGpsTrackingEnabledInBackground && positioningCaConfiguration.isEnabled
            updateIntervalInCurrentState = positioningCaConfiguration.gpsUpdateIntervalInBackground
            accuracyModeInCurrentState = positioningCaConfiguration.gpsAccuracyModeInBackground
        } else {
            isEnabledInCurrentState = positioningCaConfiguration.isGpsTrackingEnabledInForeground && positioningCaConfiguration.isEnabled
            updateIntervalInCurrentState = positioningCaConfiguration.gpsUpdateIntervalInForeground
            accuracyModeInCurrentState = positioningCaConfiguration.gpsAccuracyModeInForeground
        }

        if (isEnabledInCurrentState != gpsTrackingEnabled) {
            retVal = true
            gpsTrackingEnabled = isEnabledInCurrentState
        }
        if (updateIntervalInCurrentState != updateIntervalInSeconds) {
            updateIntervalInSeconds = updateIntervalInCurrentState
            retVal = true
        }
        if (accuracyModeInCurrentState != accuracyMode) {
            accuracyMode = accuracyModeInCurrentState
            retVal = true
        }
        if (updateIntervalInSeconds == 0f) {
            // A zero interval is allowed, so only warn about it
            Plog.w("Setting updateIntervalInSeconds to zero is not advised. Please consider to update it to a value greater then zero")
        }
        // A negative interval is still stored and can still report a change. Clearing configValid
        // makes startGpsTracking stop after it has removed the old registration.
        if (updateIntervalInSeconds < 0) {
            Plog.e("updateIntervalInSeconds must be greater then zero")
            configValid = false
            return retVal
        }
        return retVal
    }


    /**
     * Restarts tracking only when a relevant setting changed, unlike app state changes.
     */
    override fun onConfigurationUpdate() {
        if (updateConfiguration()) {
            startGpsTracking()
        }
    }

    override fun onGpsLocationReceived(location: Location) {
        advertise(GpsLocationNotifier(location))
    }

    override fun onLocationPermissionGranted(state: LocationPermissionState) {
        startGpsTracking()
    }

    override fun onLocationServiceStateUpdate(isEnabled: Boolean) {
        startGpsTracking()
    }

    /**
     * The old listener, receiver hook and pending-intent registration are removed first on every
     * call. Repeated calls therefore never stack registrations, and any failed check leaves
     * tracking stopped. Disabled tracking and an invalid config return after their own log
     * message, while missing services or permissions fall through to the final error log.
     */
    fun startGpsTracking() {
        gpsLocationProviderClient.removeListener(this)
        GpsBroadcastReceiver.removeGpsListener(gpsLocationProviderClient)
        gpsLocationProviderClient.fusedLocationClient.removeLocationUpdates(gpsLocationProviderClient.createPendingIntent())
        if (!gpsTrackingEnabled) {
            Plog.i("GPS tracking is not enabled in " + PointrAppState.toString(appState) + ". Won't start gps tracking")
            return
        } else if (!permissionManager.isLocationServicesEnabled()) {
            Plog.e("Location services is disabled. GPS Tracking will not work")
        } else if (!permissionManager.hasLocationPermissionWhileInUse) {
            Plog.e("Location permission is missing: `[android.Manifest.permission.ACCESS_FINE_LOCATION]`. GPS Tracking will not work")
        } else if (appState != 2 /* foreground */ && !permissionManager.hasLocationPermissionAlways) {
            Plog.e("Background location permission is not granted. GPS Tracking will not work")
        } else if (!configValid) {
            Plog.e("Config for gps tracking is not valid. Can't start gps tracking")
            return
        } else {
            Plog.i("Starting gps tracking with config. Priority: " + GpsAccuracyMode.getPriorityName(GpsAccuracyMode.toPriority(accuracyMode)) +
                    ", Interval: " + updateIntervalInSeconds + " seconds")
            gpsLocationProviderClient.addListener(this)
            // The interval is converted to milliseconds, so 2.5 seconds becomes 2500.
            gpsLocationProviderClient.requestLocationUpdates(
                    GpsAccuracyMode.toPriority(accuracyMode),
                    (updateIntervalInSeconds * 1000.0).toLong()
            )
            return
        }
        Plog.e("Won't start listening to gps updated due to missing service and/or permissions")
    }
}
