/*
 * Connects Android sensing to a native positioning engine. It ranges BLE beacons through the
 * AltBeacon BeaconManager, takes GPS fixes from a GpsTracker and registers circular geofences.
 * Beacons, fixes, geofence transitions and service states all go to native code through external
 * functions that take the same shared pointer. start() sets isStarted, subscribes this object to
 * the permission, app-state, configuration and geofence-receiver listeners, sets up the GPS
 * tracker unless its configUpdating flag is already set, re-submits parked geofences and evaluates
 * ranging; stop() undoes these steps. Every callback funnels into updateBeaconRanging, which moves
 * to the UI thread and then either restarts ranging with fresh settings or detaches it, based on
 * canRange.
 */
package com.brabevel.core.positioning.internal

import com.google.android.gms.location.GeofencingRequest
import location.internal.ActivityRecognitionClient

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location

import androidx.annotation.Keep
import androidx.lifecycle.Observer

import com.brabevel.core.bluetooth.models.RawBeaconData
import com.brabevel.core.configuration.PositioningConfiguration
import com.brabevel.core.geofence.Geofence
import com.brabevel.core.geofence.GeofenceServiceEvent
import com.brabevel.core.management.AppStateManager
import com.brabevel.core.management.BluetoothPermissionState
import com.brabevel.core.management.BluetoothServiceState
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.LocationPermissionState
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PointrAppState
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.internal.gps.GpsTracker
import com.brabevel.core.positioning.internal.interfaces.PositionDataSupplier
import com.brabevel.core.positioning.model.PositioningTypes.PositioningServiceState
import com.brabevel.core.positioning.model.PositioningTypes.PositioningServiceState.PositioningServiceError
import com.brabevel.core.positioning.model.PositioningTypes.PositioningServiceState.PositioningServiceNoBluetooth
import com.brabevel.core.positioning.model.PositioningTypes.PositioningServiceState.PositioningServiceNotAuthorised
import com.brabevel.core.positioning.model.PositioningTypes.PositioningServiceState.PositioningServiceNotStarted
import com.brabevel.core.positioning.model.PositioningTypes.PositioningServiceState.PositioningServiceOK
import com.brabevel.core.receiver.GpsBroadcastReceiver
import com.brabevel.core.receiver.GpsGeofenceBroadcastReceiver
import com.brabevel.core.service.PointrService
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess
import com.brabevel.core.util.PointrExecutor

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.Settings
import org.altbeacon.beacon.logging.LogManager
import org.altbeacon.beacon.logging.Loggers

/**
 * Implements the supplier interface plus five listener interfaces so that the managers, the GPS
 * tracker and the geofence receiver can call back into this one object.
 */
internal class PositionDataSupplierImpl(
    ptrPositionDataSupplier: CppSharedPtr,
    private val context: Context,
    private val gpsTracker: GpsTracker,
    private val configurationManager: ConfigurationManager,
    private val permissionManager: PermissionManager,
    private val appStateManager: AppStateManager,
) : PositionDataSupplier,
    GpsGeofenceBroadcastReceiver.Listener,
    GpsTracker.Listener,
    ConfigurationManager.Listener,
    AppStateManager.Listener,
    PermissionManager.Listener {

    /**
     * Passed as the first argument to every external function below, so all native traffic goes to
     * the same native supplier.
     */
    private val nativeSupplier = ptrPositionDataSupplier

    /**
     * compareAndSet on this flag makes repeated start or stop calls logged no-ops, and canRange
     * reads it, so ranging is refused until start() has run.
     */
    override val isStarted = AtomicBoolean(false)

    @JniAccess(
        method = ["constructor", "getServiceState"],
        source = ["PositionDataSupplierWrapper.h"]
    )
    /**
     * Checks run in a fixed order and the first failure wins: with location permission missing and
     * Bluetooth off, the result is PositioningServiceNotAuthorised, not
     * PositioningServiceNoBluetooth. The value is recomputed on every read and pushed to native by
     * each permission and service callback.
     */
    override val serviceState: PositioningServiceState
        get() {
            // test authorization for location
            if (!permissionManager.hasLocationPermissionAlwaysOrWhileInUse) {
                return PositioningServiceNotAuthorised
            }
            // test if location services are enabled
            if (!permissionManager.isLocationServicesEnabled()) {
                return PositioningServiceNotStarted
            }
            // test authorization for bluetooth
            if (!permissionManager.hasBluetoothPermission) {
                return PositioningServiceNotAuthorised
            }
            // test if bluetooth service corrupted
            if (permissionManager.bluetoothServiceState == BluetoothServiceState.Corrupted) {
                // Because this check comes before the BLE-always check, a corrupted Bluetooth
                // service yields the error state even when always-on BLE scanning would otherwise
                // give OK.
                return PositioningServiceError
            }
            // test if bluetooth services are enabled
            if (permissionManager.isBleScanAlwaysEnabled()) {
                // if ble scan always is enabled, there wouldn't be an issue with bluetooth services
                return PositioningServiceOK
            } else {
                // test if bluetooth services are enabled
                if (permissionManager.isBluetoothServicesEnabled()) {
                    return PositioningServiceOK
                } else {
                    // Reached only when BLE-always scanning is off and Bluetooth services are
                    // disabled.
                    return PositioningServiceNoBluetooth
                }
            }
        }

    /**
     * Play services geofence objects built from the last registered events; cleared and rebuilt on
     * each registerGeofenceEventsToGoogle call.
     */
    private val geofenceRequests = ArrayList<com.google.android.gms.location.Geofence>()

    /**
     * getInstanceForApplication returns the per-application BeaconManager, so the parser and
     * settings applied here act on that shared instance.
     */
    private val beaconManager: BeaconManager = BeaconManager.getInstanceForApplication(context)

    /**
     * Set by enableBeaconScanningInBackground and read by adjustScanSettings on the next ranging
     * update; while it is null, no scan strategy is passed to the settings builder.
     */
    private var foregroundScanStrategy: Settings.ForegroundServiceScanStrategy? = null

    /**
     * Events whose ids are currently registered; onGeofenceEvent looks up triggered ids here, so
     * an id not in this list is ignored.
     */
    private val geofenceEvents = ArrayList<GeofenceServiceEvent>()

    /**
     * Holds events parked when registration was attempted without 'Always' location permission. It
     * is set to null once a registration passes the permission check, and is re-submitted from
     * start(), onLocationPermissionGranted and onLocationServiceStateUpdate.
     */
    private var pendingGeofences: List<GeofenceServiceEvent>? = null

    /**
     * Used only to log the gap between ranging callbacks; it starts at construction time, so the
     * first logged gap is measured from construction.
     */
    private var lastRegionCallbackTime: Long = System.currentTimeMillis()

    /**
     * A region with all three identifiers null matches any beacon the registered parser decodes.
     */
    private val region = Region("all-pointr-beacons", null, null, null)

    /**
     * LiveData calls this observer on the main thread, where it only logs the timing. Feeding each
     * beacon to native is moved onto the background executor, so the JNI calls do not run on the
     * main thread.
     */
    private val rangingObserver = Observer<Collection<Beacon>> { beacons ->
            Plog.v("Region observer called after ${(System.currentTimeMillis() - lastRegionCallbackTime)} ms")
            lastRegionCallbackTime = System.currentTimeMillis()
            // Empty batches are dropped before reaching the executor, but the timestamp above has
            // already been updated.
            if (beacons.isEmpty()) {
                return@Observer
            }
            executor.runOnBackground {
                for (beacon in beacons) {
                    val uuid = beacon.id1
                    val major = beacon.id2
                    val minor = beacon.id3
                    Plog.v("Beacon: uuid=$uuid, major=$major, minor=$minor")
                    feedBeacon0(nativeSupplier, beacon)
                }
            }
        }

    /**
     * Runs the observer's background feeding and posts ranging updates to the UI thread; the
     * observer lambda reads it only when invoked, not when the lambda is created.
     */
    private val executor = PointrExecutor("PositionDataSupplier", -19)

    /**
     * Referenced from native side.
     */
    @Keep
    private val wrapperPositionDataSupplier: CppSharedPtr = createAndSetNativePositionDataSupplier0(ptrPositionDataSupplier, this)

    /**
     * Used both to add and to remove geofences, each time with an equivalent broadcast
     * PendingIntent, so that removal targets the earlier registration.
     */
    private val geofencingClient: ActivityRecognitionClient = ActivityRecognitionClient(context)

    /**
     * Registers the parser whose layout maps advertisement bytes to the three identifiers that the
     * ranging observer later reads as id1, id2 and id3; the manufacturer code list is handed to
     * the library for hardware-assisted filtering.
     */
    init {
        beaconManager.apply {
            BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24").also { parser ->
                parser.setHardwareAssistManufacturerCodes(intArrayOf(0x4c))
                beaconParsers.add(parser)
            }
        }
    }

    /**
     * Returns true only when every check for the current app state passes, and logs the first
     * failing reason. State 2 takes the foreground branch, which needs while-in-use location
     * permission. Every other state, including launching and unknown, takes the background branch,
     * which needs 'Always' location permission. In both branches, BLE-always scanning replaces the
     * Bluetooth-enabled check, and scheduled scan jobs only produce a warning.
     */
    private fun canRange(): Boolean {
        //Check if the supplier is started
        if (!isStarted.get()) {
            Plog.w("PositionDataSupplier is not started yet")
            return false
        }
        //Check if positioning is enabled
        if (!positioningConfiguration.isEnabled) {
            Plog.w("Positioning is not enabled.")
            return false
        }
        //Check if location services are enabled
        if (!permissionManager.isLocationServicesEnabled()) {
            Plog.w("Location services are not enabled.")
            return false
        }
        //If the app is in foreground
        if (appStateManager.appState == 2) {
            Plog.v("App is in foreground")
            //Check if beacon tracking is enabled in foreground
            if (!positioningConfiguration.isBeaconTrackingEnabledInForeground) {
                Plog.w("Beacon tracking is not enabled in foreground.")
                return false
            }
            //Check if location permission is granted
            if (!permissionManager.hasLocationPermissionWhileInUse) {
                Plog.w("Location permission is not granted.")
                return false
            }
            //Check if bluetooth permission is granted
            if (!permissionManager.hasBluetoothPermission) {
                Plog.w("Bluetooth permission is not granted.")
                return false
            }
            //Check if ble scan always is enabled
            if (permissionManager.isBleScanAlwaysEnabled()) {
                Plog.v("BLE scan always is enabled.")
            }
            //If ble scan always is not enabled, check if bluetooth services are enabled
            else if (!permissionManager.isBluetoothServicesEnabled()) {
                Plog.w("Bluetooth services are not enabled.")
                return false
            }
        } else {
            Plog.v("App is not in foreground")
            //If app is in background, check if beacon tracking is enabled in background
            if (!positioningConfiguration.isBeaconTrackingEnabledInBackground) {
                Plog.w("Beacon tracking is not enabled in background.")
                return false
            }
            //check if location permission is granted
            if (!permissionManager.hasLocationPermissionAlways) {
                Plog.w("Location permission is not granted for always.")
                return false
            }
            //check if bluetooth permission is granted
            if (!permissionManager.hasBluetoothPermission) {
                Plog.w("Bluetooth permission is not granted.")
                return false
            }
            //Check if ble scan always is enabled
            if (permissionManager.isBleScanAlwaysEnabled()) {
                Plog.v("BLE scan always is enabled.")
                //If scheduled scan jobs are enabled, it means that scanning might stop after a while
                if (beaconManager.scheduledScanJobsEnabled) {
                    Plog.w("Scheduled scan jobs are enabled. Scanning may stop after a while")
                }
            } else {
                Plog.v("BLE scan always is not enabled.")
                //Check if bluetooth services are enabled
                if (!permissionManager.isBluetoothServicesEnabled()) {
                    Plog.w("Bluetooth services are not enabled.")
                    return false
                }
                //If scheduled scan jobs are enabled, it means that scanning might stop after a while
                if (beaconManager.scheduledScanJobsEnabled) {
                    Plog.w("Scheduled scan jobs are enabled. Scanning may stop after a while")
                }
            }
        }
        return true
    }

    /**
     * Rebuilds AltBeacon settings from the current positioning configuration each time ranging
     * starts, so configuration updates take effect through onConfigurationUpdate. The four
     * configuration integers are widened to Long in the order foreground scan, foreground
     * between-scan, background scan, background between-scan.
     */
    private fun adjustScanSettings() {
        Plog.v("Adjusting settings: " +
                "(${positioningConfiguration.androidBeaconScanPeriodForeground}, " +
                "${positioningConfiguration.androidBeaconBetweenScanPeriodForeground}) - " +
                "(${positioningConfiguration.androidBeaconScanPeriodBackground}, " +
                "${positioningConfiguration.androidBeaconBetweenScanPeriodBackground})"
        )
        val settings = Settings.Builder()
            .setDebug(false)
            .setLongScanForcingEnabled(true)
            .setScanPeriods(
                Settings.ScanPeriods(
                    positioningConfiguration.androidBeaconScanPeriodForeground.toLong(),
                    positioningConfiguration.androidBeaconBetweenScanPeriodForeground.toLong(),
                    positioningConfiguration.androidBeaconScanPeriodBackground.toLong(),
                    positioningConfiguration.androidBeaconBetweenScanPeriodBackground.toLong(),
                    )
            )
            .apply {
                // The foreground-service strategy applies only after
                // enableBeaconScanningInBackground has stored one; until then the builder keeps
                // its default strategy.
                if (foregroundScanStrategy != null) {
                    setScanStrategy(foregroundScanStrategy!!)
                }
            }
            .build()
        beaconManager.adjustSettings(settings)

        // Replaces the library-wide AltBeacon logger each time settings are adjusted.
        LogManager.setLogger(Loggers.apiTrackingLogger())
    }


    /**
     * Stores a foreground-service scan strategy tied to the given notification and
     * PointrService.notificationId, then re-evaluates ranging so that adjustScanSettings picks the
     * strategy up.
     */
    override fun enableBeaconScanningInBackground(notification: Notification) {
        Plog.v("Enabling beacon scanning in background.")
        this.foregroundScanStrategy = Settings.ForegroundServiceScanStrategy(
            notification,
            PointrService.notificationId,
        )

        Plog.v("Foreground service enabled.")
        updateBeaconRanging()
    }

    /**
     * Read afresh on each access, so every check and every settings build sees the latest global
     * configuration.
     */
    private val positioningConfiguration: PositioningConfiguration
        get() = configurationManager.globalConfiguration.positioningConfiguration

    /**
     * Feed path for callers that obtain beacons themselves; the ranging observer calls the same
     * native function.
     */
    override fun feedBeacon(beacon: Beacon) {
        feedBeacon0(nativeSupplier, beacon)
    }

    override fun feedRawBeacon(beacon: RawBeaconData) {
        feedRawBeacon0(nativeSupplier, beacon)
    }

    /**
     * Locations from the GPS tracker go to native positioning like any fed GPS data.
     */
    override fun onGpsLocationReceived(location: Location) {
        feedGpsData(location)
    }

    /**
     * Only latitude, longitude, accuracy and the fix time in epoch milliseconds are passed on;
     * other Location fields are not forwarded.
     */
    override fun feedGpsData(location: Location) {
        feedGpsData0(nativeSupplier, location.latitude, location.longitude, location.accuracy, location.time)
    }

    /**
     * Geofence transitions reach native through onGeofenceEvent instead; this entry point only
     * logs.
     */
    override fun feedGeofence(geofence: Geofence, eventType: Int) {
        Plog.v("Not implemented. Feeding geofence event: $eventType")
    }

    /**
     * For states 0 and 1 nothing happens and ranging keeps its current state; any other state
     * re-runs the ranging decision, where state 2 selects the foreground rules.
     */
    override fun onAppStateManagerChangeState(state: Int) {
        // 0 and 1 are the launching and unknown app states
        if (state == 0 || state == 1) {
            Plog.v("App state is launching or unknown. Will not do anything.")
            return
        }
        Plog.v("App state changed to: ${PointrAppState.toString(state)}")
        // Update beacon ranging
        updateBeaconRanging()
    }

    override fun onConfigurationUpdate() {
        Plog.v("Configuration updated. Adjusting settings.")
        updateBeaconRanging()
    }

    /**
     * The service state is recomputed and sent to native for every permission outcome, but ranging
     * is re-evaluated only when the outcome is Granted; other outcomes leave ranging as it is.
     */
    override fun onBluetoothPermissionGranted(bluetoothPermissionState: BluetoothPermissionState) {
        Plog.v("Bluetooth permission granted: ${bluetoothPermissionState.name}")
        val serviceState = serviceState
        advertiseBeaconDataServiceState0(nativeSupplier, serviceState)
        if (bluetoothPermissionState != BluetoothPermissionState.Granted) {
            return
        }
        // update beacon ranging
        updateBeaconRanging()
    }

    /**
     * Same pattern as the permission callback: native always receives the new service state, but
     * ranging is re-evaluated only when Bluetooth reports On.
     */
    override fun onBluetoothServiceStateUpdate(bluetoothServiceState: BluetoothServiceState) {
        Plog.v("Bluetooth service state updated to: ${bluetoothServiceState.name}")
        val serviceState = serviceState
        advertiseBeaconDataServiceState0(nativeSupplier, serviceState)
        if (bluetoothServiceState != BluetoothServiceState.On) {
            return
        }
        // update beacon ranging
        updateBeaconRanging()
    }

    /**
     * Unlike the Bluetooth callbacks, this one re-evaluates ranging for every permission state.
     * Only the Always state re-submits parked geofences. A copy is passed because
     * registerGeofenceEventsToGoogle may store the list it receives back into pendingGeofences.
     */
    override fun onLocationPermissionGranted(locationPermissionState: LocationPermissionState) {
        Plog.v("Location permission granted: ${locationPermissionState.name}")
        val serviceState = serviceState
        advertiseBeaconDataServiceState0(nativeSupplier, serviceState)
        updateBeaconRanging()

        if (locationPermissionState == LocationPermissionState.Always) {
            val geofences = pendingGeofences
            if (geofences == null) {
                Plog.v("Location permission granted. But no geofences to register.")
            } else {
                if (geofences.isEmpty()) {
                    Plog.v("Location permission granted. But no geofences to register.")
                } else {
                    Plog.v("Location permission granted. Will register to geofences.")
                    val copyList = ArrayList(geofences)
                    registerGeofenceEventsToGoogle(copyList)
                }
            }
        }
    }

    /**
     * The geofence branch checks only the Always permission and not the enabled value, so it runs
     * on both on and off updates whenever Always permission is held.
     */
    override fun onLocationServiceStateUpdate(enabled: Boolean) {
        Plog.v("Location service state updated to: $enabled")
        val serviceState = serviceState
        advertiseBeaconDataServiceState0(nativeSupplier, serviceState)
        // update beacon ranging
        updateBeaconRanging()

        if (permissionManager.hasLocationPermissionAlways) {
            val geofences = pendingGeofences
            if (geofences == null) {
                Plog.v("Location permission granted. But no geofences to register.")
            } else {
                if (geofences.isEmpty()) {
                    Plog.v("Location permission granted. But no geofences to register.")
                } else {
                    Plog.v("Location permission granted. Will register to geofences.")
                    val copyList = ArrayList(geofences)
                    registerGeofenceEventsToGoogle(copyList)
                }
            }
        }
    }

    /**
     * Called from start() and every listener callback. Calls from other threads are re-posted to
     * the UI thread and return at once, so the decision is made later with the state at that time.
     * When ranging is allowed, the observer is detached and ranging stopped first, then settings
     * are rebuilt and the observer and ranging are started again, so that new scan settings take
     * effect.
     */
    private fun updateBeaconRanging() {
        // If not on main thread, run on main thread
        if (!PointrExecutor.isUiThread()) {
            Plog.v("Not on UI thread. Will post to main thread.")
            executor.runOnUiThread {
                updateBeaconRanging()
            }
            return
        }

        if (canRange()) {
            val regionViewModel = beaconManager.getRegionViewModel(region)
            // An active observer means ranging is already running; it is stopped so the restart
            // below uses freshly built settings.
            if (regionViewModel.rangedBeacons.hasActiveObservers()) {
                Plog.v("Region has active observers.")
                stopBeaconRanging()
            }
            Plog.i("Will not enable ble medic on PRODUCTION build.")
            adjustScanSettings()

            Plog.v("Starting ranging beacons")
            // observeForever attaches without a lifecycle owner, so the observer stays attached
            // until stopBeaconRanging removes it.
            regionViewModel.rangedBeacons.observeForever(rangingObserver)
            beaconManager.startRangingBeacons(region)
            Plog.v("Beacon ranging started")
        } else {
            Plog.v("Should not start ranging beacons")
            stopBeaconRanging()
        }
    }

    /**
     * Builds an intent with the same receiver class and action, and uses the same request code 0,
     * as registerGeofenceEventsToGoogle. The resulting PendingIntent therefore matches the one
     * used for registration.
     */
    private fun removeGeofences() {
        val intent = Intent(context, GpsGeofenceBroadcastReceiver::class.java)
        intent.action = "startGpsGeofencing"

        // Starting with API 31, PendingIntent flags need to explicitly declare a mutability state.
        // This check allows older platforms to work without errors.
        val flags = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        val geofencingPendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags)
        // Removal is asynchronous; its outcome is only logged, and callers continue without
        // waiting.
        geofencingClient.removeActivityUpdates(geofencingPendingIntent)
            .addOnSuccessListener { Plog.v("Geofences removed") }
            .addOnFailureListener { e ->
                Plog.w("Geofences could not be removed: $e")
            }
    }

    /**
     * Uses the same UI-thread hop as updateBeaconRanging, because LiveData observer removal must
     * run on the main thread.
     */
    private fun stopBeaconRanging() {
        // If not on main thread, run on main thread
        if (!PointrExecutor.isUiThread()) {
            Plog.v("Not on UI thread. Will post to main thread.")
            executor.runOnUiThread {
                stopBeaconRanging()
            }
            return
        }

        Plog.v("Stopping ranging beacons")
        with(beaconManager.getRegionViewModel(region).rangedBeacons) {
            removeObserver(rangingObserver)
        }
        beaconManager.stopRangingBeacons(region)
        Plog.v("Beacon ranging stopped")
    }

    /**
     * Maps each triggered request id back to its stored event by comparing with id.toString(), the
     * string used as the request id at registration. Transition 1 sets eventType 0 and transition
     * 2 sets eventType 1. Any other transition leaves eventType unchanged but still advertises the
     * event. The stored object is changed in place, so it keeps the type of its last transition.
     */
    override fun onGeofenceEvent(geofenceIdsTriggered: MutableList<String>, transitionType: Int) {
        for (geofenceId in geofenceIdsTriggered) {
            // Linear search per id; events from an earlier registration were cleared from
            // geofenceEvents, so their ids are skipped.
            val geofenceEvent = geofenceEvents.firstOrNull { it.id.toString() == geofenceId }
            if (geofenceEvent == null) {
                continue
            }
            when (transitionType) {
                // enter
                1 -> {
                    geofenceEvent.eventType = 0
                }
                // exit
                2 -> {
                    geofenceEvent.eventType = 1
                }
            }
            advertiseGeofenceEvent0(nativeSupplier, geofenceEvent)
        }


    }

    @SuppressLint("MissingPermission")
    @JniAccess(
        method = ["constructor"],
        source = ["PositionDataSupplierWrapper.h"]
    )
    /**
     * Always removes the current registration first, even when permission is missing, so a call
     * without Always permission drops active geofences and parks the new list. With permission,
     * the events are stored in geofenceEvents, each becomes a never-expiring circular geofence
     * keyed by id.toString(), and all are sent in one request. An empty list stops after the
     * removal, with nothing registered.
     */
    fun registerGeofenceEventsToGoogle(events: MutableList<GeofenceServiceEvent>) {
        removeGeofences()

        geofenceRequests.clear()
        geofenceEvents.clear()

        if (!permissionManager.hasLocationPermissionAlways) {
            Plog.w("Location permission is not granted 'Always'. Will not do geofencing")
            // The caller's list is stored as given; the callers in this class pass copies.
            pendingGeofences = events
            return
        }
        else {
            Plog.v("Registering geofence events to google")
            geofenceEvents.addAll(events)
        }

        // Clearing the parked list here means later permission or location-service callbacks will
        // not submit the same events again.
        pendingGeofences = null

        for (event in events) {
            var builder = com.google.android.gms.location.Geofence.Builder()

            builder = builder.setRequestId(event.id.toString())
            builder = builder.setCircularRegion(event.geoCircle.lat, event.geoCircle.lon, event.geoCircle.radius.toFloat())
            // never expire
            builder = builder.setExpirationDuration(-1L)
            // enter and exit transitions
            builder = builder.setTransitionTypes(3)

            val geofence = builder.build()
            geofenceRequests.add(geofence)
        }

        // True only when events was empty, since every event adds exactly one request.
        if (geofenceRequests.isEmpty()) {
            Plog.w("No geofences to register. Will not do geofencing")
            return
        }

        val geofencingBuilder = GeofencingRequest.Builder()
        // initial trigger on enter
        geofencingBuilder.setInitialTrigger(1)
        geofencingBuilder.addGeofences(ArrayList(geofenceRequests))

        val geofencingRequest = geofencingBuilder.build()


        val intent = Intent(context, GpsGeofenceBroadcastReceiver::class.java)
        intent.action = "startGpsGeofencing"

        // Starting with API 31, PendingIntent flags need to explicitly declare a mutability state.
        // This check allows older platforms to work without errors.
        val flags = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        // Same request code, receiver and action as in removeGeofences, which lets that method
        // find this registration.
        val geofencingPendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags)
        geofencingClient.requestActivityUpdates(geofencingRequest, geofencingPendingIntent)
            .addOnSuccessListener { Plog.v("Geofences added") }
            .addOnFailureListener { e ->
                Plog.e("Exception while adding geofences: $e")
            }
    }

    @Synchronized
    @Override
    @JniAccess(
        method = ["constructor", "start"],
        source = ["PositionDataSupplierWrapper.h"]
    )
    /**
     * Synchronized with stop() and guarded by isStarted, so a second start is a logged no-op.
     * isStarted is set before canRange reads it, and listeners are added before
     * updateBeaconRanging, so any later change re-runs the ranging decision.
     */
    override fun start() {
        Plog.v("Starting PositionDataSupplier")
        if (!isStarted.compareAndSet(false, true)) {
            Plog.w("PositionDataSupplier is already started")
            return
        }
        GpsGeofenceBroadcastReceiver.addStaticListener(this)

        permissionManager.addListener(this)
        appStateManager.addListener(this)
        configurationManager.addListener(this)

        gpsTracker.addListener(this)
        // configUpdating serves as the tracker's running flag. If it is already true, the tracker
        // setup is skipped and only this object's listener is added; stop() resets the flag to
        // false.
        val canStart = gpsTracker.configUpdating.compareAndSet(false, true)
        if (!canStart) {
            Plog.v("GPS tracking is running. Won't start again")
        } else {
            gpsTracker.appStateManager.addListener(gpsTracker)
            // The tracker's app state is taken from its manager before tracking starts, so it does
            // not wait for the next app-state change.
            gpsTracker.appState = gpsTracker.appStateManager.appState

            gpsTracker.configurationManager.addListener(gpsTracker)
            gpsTracker.permissionManager.addListener(gpsTracker)

            gpsTracker.updateConfiguration()
            gpsTracker.startGpsTracking()
        }

        // Re-submits geofences parked before this start; registration checks permission again and
        // may park them once more.
        if (pendingGeofences != null && pendingGeofences!!.isNotEmpty()) {
            val geofences = pendingGeofences!!.toMutableList()
            registerGeofenceEventsToGoogle(geofences)
        }

        updateBeaconRanging()
        Plog.v("PositionDataSupplier started")
    }

    @Synchronized
    @Override
    @JniAccess(
        method = ["constructor", "stop"],
        source = ["PositionDataSupplierWrapper.h"]
    )
    /**
     * Reverses start() in stages: first the geofence receiver and registrations, then the GPS
     * tracker listeners, its location updates and the configUpdating flag, then the manager
     * listeners, and finally beacon ranging. pendingGeofences and geofenceEvents are kept as they
     * are.
     */
    override fun stop() {
        if (!isStarted.compareAndSet(true, false)) {
            Plog.w("PositionDataSupplier is already stopped")
            return
        }

        Plog.v("Stopping PositionDataSupplier")

        GpsGeofenceBroadcastReceiver.removeStaticListener(this)
        removeGeofences()
        Plog.v("Native geofences stopped")

        gpsTracker.removeListener(this)
        gpsTracker.gpsLocationProviderClient.removeListener(gpsTracker)
        val client = gpsTracker.gpsLocationProviderClient
        GpsBroadcastReceiver.removeGpsListener(client)
        // Removal relies on createPendingIntent producing a PendingIntent equal to the one used
        // when the updates were requested.
        client.fusedLocationClient.removeLocationUpdates(client.createPendingIntent())

        gpsTracker.configurationManager.removeListener(gpsTracker)
        gpsTracker.appStateManager.removeListener(gpsTracker)
        gpsTracker.permissionManager.removeListener(gpsTracker)
        gpsTracker.configUpdating.set(false)
        Plog.i("GPS tracking is stopped")

        appStateManager.removeListener(this)
        configurationManager.removeListener(this)
        permissionManager.removeListener(this)

        Plog.v("Stopping ranging beacons")
        // Ranging is stopped last; because it may hop to the UI thread, it can finish after stop()
        // has returned.
        stopBeaconRanging()

        Plog.v("PositionDataSupplier stopped")
    }

    /**
     * Called during field initialisation with this object, before geofencingClient and the init
     * block are set up; the returned pointer is kept in a field so that the native side can
     * reference it.
     */
    private external fun createAndSetNativePositionDataSupplier0(
            ptrSupplier: CppSharedPtr,
            positionDataSupplier: PositionDataSupplier
    ): CppSharedPtr

    private external fun advertiseBeaconDataServiceState0(ptrSupplier: CppSharedPtr, state: PositioningServiceState)

    private external fun feedBeacon0(ptrSupplier: CppSharedPtr, beacon: Beacon)

    private external fun feedRawBeacon0(ptrSupplier: CppSharedPtr, beacon: RawBeaconData)

    /**
     * Accuracy travels as a Float and the timestamp as the Location's epoch milliseconds.
     */
    private external fun feedGpsData0(ptrSupplier: CppSharedPtr, latitude: Double, longitude: Double, accuracy: Float, timestamp: Long)

    private external fun advertiseGeofenceEvent0(ptrSupplier: CppSharedPtr, event: GeofenceServiceEvent)

    /**
     * The companion object's init loads the native library when the class is initialised, before
     * any instance can call its external functions.
     */
    companion object {
        init {
            Pointr.loadLibrary()
        }
    }
}
