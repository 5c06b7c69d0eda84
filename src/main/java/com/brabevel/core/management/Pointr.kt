/*
 * Holds one process-wide Pointr instance that fronts a native core object and the Kotlin wrappers
 * built around its sub-managers. `with()` creates the instance, runs `initialize()` to make the
 * native object and wrap each native manager, then `applyParams()` to send app and device
 * parameters to native code. `start()` starts app-state, permission and network tracking, starts
 * the native core and may start a foreground service. After that, lifecycle changes arrive through
 * `setState()`, which logs failures, stores the state, notifies listeners on background threads
 * and starts or stops feature availability. The manager getters return null while the state is
 * OFF, and `initialize()` or `createForTesting()` must run before any other member because nearly
 * all fields are lateinit.
 */
package com.brabevel.core.management

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.text.TextUtils
import android.util.ArrayMap
import com.brabevel.core.ProxyResolver
import com.brabevel.core.analytics.AnalyticsManager
import com.brabevel.core.analytics.AnalyticsManagerImpl
import com.brabevel.core.beacon.BeaconManager
import com.brabevel.core.beacon.BeaconManagerImpl
import com.brabevel.core.connectivity.AndroidNetworkProxy
import com.brabevel.core.connectivity.NetworkCoordinator
import com.brabevel.core.connectivity.NetworkCoordinatorInterface
import com.brabevel.core.db.InternalKeyValueStore
import com.brabevel.core.db.KeyValueStore
import com.brabevel.core.feature.FeatureAvailabilityCoordinator
import com.brabevel.core.feature.FeatureAvailabilityInterface
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.internal.GeofenceManagerImpl
import com.brabevel.core.management.internal.PositioningManagerImpl
import com.brabevel.core.management.models.DataType
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.management.models.PointrParams
import com.brabevel.core.management.models.deeplink.PTRDeepLink
import com.brabevel.core.management.models.deeplink.PTRMapWidgetAction
import com.brabevel.core.nativecore.wrappers.DeepLinkValues
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.performance.PerformanceManager
import com.brabevel.core.performance.PerformanceManagerImpl
import com.brabevel.core.positioning.internal.PositionDataSupplierImpl
import com.brabevel.core.positioning.internal.gps.GpsTracker
import com.brabevel.core.positioning.internal.gps.PTRGpsLocationProviderClient
import com.brabevel.core.positioning.internal.interfaces.PositionDataSupplier
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.sensor.SensorDataSupplierImpl
import com.brabevel.core.service.PointrService
import com.brabevel.core.service.PointrServiceParams
import com.brabevel.core.site.SiteManager
import com.brabevel.core.site.SiteManagerImpl
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.DeviceUtils
import com.brabevel.core.util.JniAccess
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise
import com.brabevel.core.management.models.Persona
import com.brabevel.core.util.PermissionRegistry
import com.brabevel.core.util.generateDeepLinkValues
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.wayfinding.WayfindingManager
import com.brabevel.core.wayfinding.WayfindingManagerImpl
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor is private, so instances come only from `with()` or `createForTesting()`. As a
 * permission and app-state listener, each callback reruns `startBackgroundService()`;
 * `PointrListener` subscribers receive state updates.
 */
class Pointr private constructor(private val context: Context) :
    PTRAdvertiserImpl<PointrListener>(), PermissionManager.Listener, AppStateManager.Listener {

    /**
     * Partial wake lock taken by `startAsForegroundService` when `keepCpuOn` is true and released
     * by `stopForegroundService`; it stays null until the first acquisition.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Mirrors the native lifecycle state. Only `setState` assigns it; `start()` and every manager
     * getter test it against OFF.
     */
    var state = State.OFF
        private set
    /**
     * Parameters for the service notification and intent. They stay `invalidParams` until
     * `startAsForegroundService` stores real ones, so a plain `start()` that reaches the service
     * step uses whatever was stored last.
     */
    private var serviceParams: PointrServiceParams = PointrServiceParams.invalidParams
    /**
     * Set by the `compareAndSet` in `startBackgroundService` and cleared by
     * `stopForegroundService` or a failed start, so repeated callbacks start the service at most
     * once per cycle.
     */
    private val serviceStarted = AtomicBoolean(false)
    /**
     * Cached pool used to deliver listener callbacks off the caller's thread. Tasks may run
     * concurrently, so delivery order between listeners or quick successive changes is not fixed.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    /**
     * Handle to the native object that every external call takes. Reading it before `initialize()`
     * or `createForTesting()` throws `UninitializedPropertyAccessException`.
     */
    private lateinit var cppPointr: CppSharedPtr
    /**
     * The PTRParams last applied. `with()` compares against it by reference to decide whether to
     * reconfigure.
     */
    var ptrParams: PTRParams? = null
        private set
    internal lateinit var appStateManager: AppStateManager
        private set
    /**
     * The raw managers. The public getters of the same names return them only when state is not
     * OFF.
     */
    private lateinit var _positioningManager: PositioningManager
    private lateinit var _dataManager: DataManager
    private lateinit var _siteManager: SiteManager
    private lateinit var _poiManager: PoiManager
    private lateinit var _geofenceManager: GeofenceManager
    private lateinit var _userManager: UserManager
    private lateinit var _wayfindingManager: WayfindingManager
    private lateinit var _analyticsManager: AnalyticsManager
    private lateinit var _beaconManager: BeaconManager
    private lateinit var _personaManager: PersonaManager
    /**
     * Store backed by native internal storage; it keeps the flags read below under fixed string
     * keys.
     */
    lateinit var keyValueStore: KeyValueStore
        private set
    /**
     * Kept only so the background service step can turn on beacon scanning in the background.
     */
    private lateinit var positionDataSupplier: PositionDataSupplier
    lateinit var permissionManager: PermissionManager
        private set
    internal lateinit var configurationManager: ConfigurationManager
        private set
    private lateinit var featureAvailability: FeatureAvailabilityInterface
    private lateinit var networkCoordinator: NetworkCoordinatorInterface

    /**
     * Receives the string from `getVersion()` and returns the handle stored in `cppPointr`.
     */
    private external fun createCppPointrObject0(version: String): CppSharedPtr

    private external fun getCppUserManager0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun getCppWayfindingManager0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun getCppAnalyticsManager0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun getCppPositionManager0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun getCppSiteManager0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun getCppBeaconManager0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun setParams0(cppObject: CppSharedPtr, params: PointrParams)

    private external fun getCppConfigurationManager0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun getCppPoiManager0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun getCppPersonaManager0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun startCppPointr0(cppObject: CppSharedPtr)

    /**
     * Returns the native location stored under `name`, or null; `myCarFeature` uses the key
     * "mark-my-car".
     */
    private external fun getLocation0(cppObject: CppSharedPtr, name: String): PositionAware?

    private external fun saveLocation0(
        cppObject: CppSharedPtr,
        name: String,
        p: CppSharedPtr?
    )

    private external fun getCppLocationDataSupplier0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun getCppGeofenceManager0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun getCppDataManager0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun getBaseUrl0(cppObject: CppSharedPtr): String

    /**
     * Reads the base URL from the native object, with no check of state.
     */
    fun getBaseUrl(): String {
        return getBaseUrl0(cppPointr)
    }

    private external fun getAppStateCppManager0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun stopCppPointr0(cppObject: CppSharedPtr)

    private external fun getCppInternalDataStorage0(cppObject:CppSharedPtr) : CppSharedPtr

    private external fun getFeatureAvailabilityCoordinator0(cppObject: CppSharedPtr) : CppSharedPtr

    private external fun getDeepLink0(cppObject: CppSharedPtr): CppSharedPtr

    private external fun setDeepLink0(cppObject: CppSharedPtr, deeplinkValues: DeepLinkValues)

    private external fun getCppSensorDataSupplier0(cppObject: CppSharedPtr): CppSharedPtr

    /**
     * Takes site names and DataType ordinals as parallel inputs; see `waitUntil` for how they are
     * built.
     */
    private external fun waitUntil0(cppObject: CppSharedPtr, names: Array<String>, types: IntArray, timeout: Double): Boolean

    private external fun setNetworkProxy0(
        cppObject: CppSharedPtr,
        proxyUrl: String
    )

    private external fun getCppNetworkCoordinator0(cppObject: CppSharedPtr) : CppSharedPtr

    /**
     * Names the native source and function from which this private method is reached, so native
     * code drives every state change.
     */
    @JniAccess(
        source = ["PointrBase.cpp"],
        method = ["Java_com_brabevel_core_management_Pointr_createCppPointrObject0"]
    )
    /**
     * Maps the native int through `State.valueOf`; an int with no matching State throws a
     * NullPointerException from `!!`. A repeated value does nothing. Only the four failure states
     * below are logged as errors. Example: 6 becomes RUNNING and starts feature availability, and
     * -3 becomes NO_INTERNET, logs NoInternet and leaves feature availability as it was.
     */
    private fun setState(state: Int) {
        val newState = State.valueOf(state)!!
        if (this.state != newState) {
            this.state = newState
            when (this.state) {
                State.FAILED_VALIDATION -> Plog.e(
                    ErrorCategory.PointrFailure,
                    ErrorCause.ValidationFailed,
                    null
                )
                State.FAILED_REGISTRATION -> Plog.e(
                    ErrorCategory.PointrFailure,
                    ErrorCause.RegistrationFailed,
                    null
                )
                State.NO_INTERNET -> Plog.e(ErrorCategory.PointrFailure, ErrorCause.NoInternet, null)
                State.FAILED_INVALID_DEEPLINK_URL -> Plog.e(
                    ErrorCategory.PointrFailure,
                    ErrorCause.DeepLinkInvalidToken,
                    null
                )
                else -> { }
            }
            // Listeners are queued before the value is persisted; each task reads `state` when it
            // runs, not the value at this moment.
            advertiseState()
            // Stored as the State's int, e.g. FAILED_REGISTRATION is saved as -2.
            keyValueStore.putLong("POINTR_STATE", newState.`val`.toLong())
            // Only RUNNING and OFF touch feature availability; intermediate and failure states
            // leave it in its current condition.
            if (this.state == State.RUNNING) {
                featureAvailability.start()
            } else if (this.state == State.OFF) {
                featureAvailability.stop()
            }
        }
    }

    /**
     * Kept in native storage under "mark-my-car". The getter yields null when nothing is stored or
     * the object is not a PTRFeature, and assigning null clears the entry as `clearLocation` does.
     */
    var myCarFeature: PTRFeature?
        get() = getLocation0(cppPointr, "mark-my-car") as? PTRFeature
        set(feature) {
            saveLocation0(cppPointr, "mark-my-car", feature?.cppSharedPtr)
        }

    /**
     * Below API 33 the getter always reports true, because the runtime notification permission
     * exists only from Android 13. The setter writes the flag on every API level.
     */
    var notificationPermissionAsked : Boolean
        get() = if(Build.VERSION.SDK_INT >= 33)
                keyValueStore.getBoolean("NOTIFICATION_PERMISSION_ASKED")
            else
                true
        set(askedBefore) { keyValueStore.putBoolean("NOTIFICATION_PERMISSION_ASKED", askedBefore) }

    /**
     * Persisted flag meaning onboarding was completed; false when never written.
     */
    var onboardingState : Boolean
        get() = keyValueStore.getBoolean("POINTR_ON_BOARDING_STATE")
        set(completed) { keyValueStore.putBoolean("POINTR_ON_BOARDING_STATE", completed) }

    /**
     * Persisted flag meaning the rate-experience flow finished.
     */
    var rateExperienceState : Boolean
        get() = keyValueStore.getBoolean("POINTR_RATE_EXPERIENCE_FINISHED")
        set(completed) { keyValueStore.putBoolean("POINTR_RATE_EXPERIENCE_FINISHED", completed) }

    /**
     * Removes a stored location by saving a null pointer under the key.
     */
    fun clearLocation(locationKey: String) {
        saveLocation0(cppPointr, locationKey, null)
    }

    /**
     * Gated like the other manager getters: OFF logs an error and a warning and returns null.
     * Negative failure states are not OFF, so the manager is returned then.
     */
    val analyticsManager: AnalyticsManager?
        get() {
        if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access AnalyticsManager - Pointr is not started.")
            return null
        }
        return _analyticsManager
    }

    /**
     * Gated access for callers; code inside the module can also read the `appStateManager`
     * property directly without this check.
     */
    fun getAppStateManager(): AppStateManager? {
        if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access AppStateManager - Pointr is not started.")
            return null
        }
        return appStateManager
    }

    /**
     * Unlike most getters, this one only logs a warning, with no error entry, before returning
     * null while OFF.
     */
    val beaconManager: BeaconManager?
        get() {
        if (state == State.OFF) {
            Plog.w("Cannot access BeaconManager - Pointr is not started.")
            return null
        }
        return _beaconManager
    }

    /**
     * Gated access for callers; module code can also use the internal `configurationManager`
     * property directly.
     */
    fun getConfigurationManager(): ConfigurationManager? {
        if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access ConfigurationManager - Pointr is not started.")
            return null
        }
        return configurationManager
    }

    val dataManager: DataManager?
        get() {
        if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Data Manager - Pointr is not started.")
            return null
        }
        return _dataManager
    }

    /**
     * Not gated by state; each call wraps a fresh native handle in a new PTRDeepLink.
     */
    fun getDeepLink(): PTRDeepLink {
        return PTRDeepLink(getDeepLink0(cppPointr))
    }

    val geofenceManager: GeofenceManager?
        get() {
        if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Geofence Manager - Pointr is not started.")
            return null
        }
        return _geofenceManager
    }

    /**
     * Like `beaconManager`, this logs only a warning while OFF.
     */
    val personaManager: PersonaManager?
        get() {
        if (state == State.OFF) {
            Plog.w("Cannot access PersonaManager - Pointr is not started.")
            return null
        }
        return _personaManager
    }

    val poiManager: PoiManager?
        get() {
        if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Poi Manager - Pointr is not started.")
            return null
        }
        return _poiManager
    }

    /**
     * Synchronized on the Pointr instance, the same monitor as `start`, `stop` and
     * `stopForegroundService`, so it waits while those run.
     */
    val positioningManager: PositioningManager?
        @Synchronized get() {
        if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Positioning Manager - Pointr is not started.")
            return null
        }
        return _positioningManager
    }

    /**
     * Also synchronized on the instance, like `positioningManager`.
     */
    val siteManager: SiteManager?
        @Synchronized get() {
        if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Site site Manager - Pointr is not started.")
            return null
        }
        return _siteManager
    }

    val userManager: UserManager?
        get() {
        if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access User Manager - Pointr is not started.")
            return null
        }
        return _userManager
    }

    val wayfindingManager: WayfindingManager?
        get() {
        if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Wayfinding Manager - Pointr is not started.")
            return null
        }
        return _wayfindingManager
    }

    /**
     * Order matters: `cppPointr` comes first because every wrapper needs a native sub-handle from
     * it. `keyValueStore`, `configurationManager`, `appStateManager` and `permissionManager` must
     * exist before the GPS tracker, position supplier and feature coordinator that take them. Only
     * `with()` calls it, once, for a new instance.
     */
    private fun initialize(version: String) {
        cppPointr = createCppPointrObject0(version)
        keyValueStore = InternalKeyValueStore(
            getCppInternalDataStorage0(cppPointr)
        )
        configurationManager = ConfigurationManagerImpl(
            getCppConfigurationManager0(cppPointr)
        )
        appStateManager =
            AppStateManagerImpl(
                getAppStateCppManager0(cppPointr),
                context
            )
        // Registering here means each app-state change reruns `startBackgroundService()`.
        appStateManager.addListener(this)
        _poiManager = PoiManagerImpl(getCppPoiManager0(cppPointr))
        _geofenceManager = GeofenceManagerImpl(getCppGeofenceManager0(cppPointr))
        _userManager = UserManagerImpl(getCppUserManager0(cppPointr))
        _dataManager = DataManagerImpl(getCppDataManager0(cppPointr))
        _wayfindingManager = WayfindingManagerImpl(
            getCppWayfindingManager0(cppPointr)
        )
        _analyticsManager = AnalyticsManagerImpl(
            getCppAnalyticsManager0(cppPointr)
        )
        _positioningManager = PositioningManagerImpl(
            getCppPositionManager0(cppPointr)
        )
        _siteManager = SiteManagerImpl(getCppSiteManager0(cppPointr))
        _beaconManager = BeaconManagerImpl(getCppBeaconManager0(cppPointr))
        _personaManager = PersonaManagerImpl(
            getCppPersonaManager0(cppPointr)
        )
        // The permission manager's advertiser gets this instance as listener, so permission and
        // service-state callbacks reach the overrides below.
        val permissionRegistry = PermissionRegistry(context)
        permissionManager = PermissionManagerImpl(context, permissionRegistry)
        (permissionManager as PermissionManagerImpl).advertiser.addListener(this)
        // Built now but started only when `setState` sees RUNNING.
        featureAvailability = FeatureAvailabilityCoordinator(
            getFeatureAvailabilityCoordinator0(cppPointr),
            context,
            permissionManager
        )
        // The GPS client feeds a tracker that also reads configuration, app state and permissions,
        // and the tracker is then handed to the position data supplier.
        val gpsLocationProviderClient =
            PTRGpsLocationProviderClient(context)
        val gpsTracker = GpsTracker(
            configurationManager,
            appStateManager,
            gpsLocationProviderClient,
            permissionManager
        )
        positionDataSupplier = PositionDataSupplierImpl(
            getCppLocationDataSupplier0(cppPointr),
            context,
            gpsTracker,
            configurationManager,
            permissionManager,
            appStateManager
        )
        // The sensor supplier is not kept after construction
        SensorDataSupplierImpl(
            getCppSensorDataSupplier0(cppPointr),
            context
        )
        // The coordinator is created here but started in `start()`.
        val networkProxy = AndroidNetworkProxy(context)
        networkCoordinator =
            NetworkCoordinator(getCppNetworkCoordinator0(cppPointr), networkProxy)
    }

    /**
     * Runs a chain of guards, each of which logs and returns. The service starts only if the
     * service flag is set, 'Always' location is granted, the precise-location rule passes, at
     * least one background tracking mode is on, foreground-service and notification permissions
     * are held, and `appState` equals 2, which the log calls foreground.
     */
    private fun startBackgroundService() {
        // Set by `startAsForegroundService` and cleared by `stopForegroundService`.
        if (!keyValueStore.getBoolean("POINTR_STARTED_AS_SERVICE")) {
            Plog.v("Pointr is not started as a service")
            return
        }
        if (!permissionManager.hasLocationPermissionAlways) {
            Plog.w("The application does not have 'Always' location permission")
            return
        }
        // False only when both the device API and the app's target SDK are 34 or higher. Example:
        // device 34 with target 33 gives true, so approximate-only location does not block; with
        // target 34 it does.
        val hasFineLocationPermissionsOnAndroid14OrGreater =
            !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        if (permissionManager.hasLocationPermissionNotPrecise &&
            !hasFineLocationPermissionsOnAndroid14OrGreater
        ) {
            Plog.w("The application does not have precise location permission and is running on Android 14 or above")
            return
        }
        // Returns only when both background modes are disabled; either one enabled is enough to
        // continue.
        if (!configurationManager.globalConfiguration.positioningConfiguration.isBeaconTrackingEnabledInBackground &&
            !configurationManager.globalConfiguration.positioningConfiguration.isGpsTrackingEnabledInBackground
        ) {
            Plog.w("Background tracking is disabled from configuration")
            return
        }
        if (!permissionManager.hasForegroundServicePermission) {
            Plog.w("The application does not have Foreground Service permission")
            return
        }
        if (!permissionManager.hasNotificationPermission) {
            Plog.w("The application does not have notification permission")
            return
        }
        if (appStateManager.appState != 2) {
            Plog.v("Pointr Service starts only when the app is in foreground")
            return
        }
        // The notification is built before the `compareAndSet`, so it is built on every pass that
        // reaches here, even when the service is already running.
        val notification = PointrService.createForegroundNotification(context, serviceParams)
        Plog.v("Notification is created: $notification")
        val startIntent = Intent(context, PointrService::class.java)
        startIntent.action = "ACTION_POINTR_SERVICE_START"
        startIntent.putExtra("POINTR_SERVICE_PARAMS", serviceParams)
        // Only the caller that flips false to true starts the service, so overlapping callbacks
        // cannot start it twice.
        if (serviceStarted.compareAndSet(false, true)) {
            Plog.v("Starting pointr as a service")
            try {
                context.startForegroundService(startIntent)
                // Background beacon scanning reuses the same foreground notification.
                positionDataSupplier.enableBeaconScanningInBackground(
                    notification
                )
            } catch (e: Exception) {
                // Clearing the flag lets a later callback try again.
                serviceStarted.set(false)
                Plog.w("Exception occurred while trying to start Pointr Service. " + e.message)
            }
        }
    }

    /**
     * Each of these callbacks reruns the full guard chain; once `serviceStarted` is set, repeats
     * do not start the service again.
     */
    override fun onAppStateManagerChangeState(appState: Int) {
        startBackgroundService()
    }

    override fun onLocationPermissionGranted(locationPermissionState: LocationPermissionState) {
        startBackgroundService()
    }

    override fun onLocationServiceStateUpdate(locationServiceState: Boolean) {
        startBackgroundService()
    }

    override fun onNotificationPermissionGranted() {
        startBackgroundService()
    }

    override fun onBluetoothPermissionGranted(bluetoothPermissionState: BluetoothPermissionState) {
        startBackgroundService()
    }

    override fun onBluetoothServiceStateUpdate(bluetoothServiceState: BluetoothServiceState) {
        startBackgroundService()
    }

    /**
     * Works only from OFF. App state and permissions start before the native core so their values
     * exist when `startBackgroundService()` runs at the end. The state is not changed here; it
     * moves only when native code calls `setState`.
     */
    @Synchronized
    fun start() {
        if (state != State.OFF) {
            Plog.w("Pointr is already started")
            return
        }
        Plog.v("Starting Pointr")
        appStateManager.start()
        permissionManager.start()
        networkCoordinator.start()
        startCppPointr0(cppPointr)
        // A proxy URL is passed to native code only when one is resolved, and only after the core
        // has started.
        val proxy = ProxyResolver.getProxyUrl(context)
        if (proxy != null) {
            Plog.v("Proxy detected: $proxy. Setting up proxy for network coordinator")
            setNetworkProxy0(cppPointr, proxy)
        }
        // Starts the service now if a `POINTR_STARTED_AS_SERVICE` flag is already stored and every
        // other guard passes.
        startBackgroundService()
    }

    @SuppressLint("WakelockTimeout")
    @Synchronized
    fun startAsForegroundService(params: PointrServiceParams, keepCpuOn: Boolean) {
        serviceParams = params
        start()
        // Written after start(), so the startBackgroundService run inside start() sees the value
        // stored by earlier runs; it runs again below with the new value. These writes and the
        // wakelock step also run when start() returned early because Pointr was already started.
        keyValueStore.putBoolean("POINTR_STARTED_AS_SERVICE", true)
        keyValueStore.putBoolean("POINTR_KEEP_CPU_ON", keepCpuOn)
        startBackgroundService()
        if (keepCpuOn) {
            // Skips a second acquisition while the previous lock is still held.
            if (wakeLock != null && wakeLock!!.isHeld) {
                Plog.v("Wakelock is previously acquired and not released. Won't acquire again")
                return
            }
            Plog.v("Acquiring CPU wakelock to keep CPU on")
            val powerManager =
                context.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "Pointr::PointrServiceWakelock"
            )
            wakeLock!!.acquire()
        } else {
            Plog.v("Not acquiring a CPU wakelock for Pointr services")
        }
    }

    fun startRecorder() {
        Plog.v("Will not start recorder. It is not enabled with this SDK")
    }

    /**
     * Stops listeners and the foreground service before the native core, and the network
     * coordinator last. Because `stopForegroundService` clears the service flag, a later `start()`
     * will not restart the service unless `startAsForegroundService` is called again.
     */
    @Synchronized
    fun stop() {
        Plog.v("Stopping Pointr")
        permissionManager.stop()
        appStateManager.stop()
        stopForegroundService()
        stopCppPointr0(cppPointr)
        networkCoordinator.stop()
    }

    @Synchronized
    fun stopForegroundService() {
        if (serviceStarted.compareAndSet(true, false)) {
            val stopIntent = Intent(context, PointrService::class.java)
            stopIntent.action = "ACTION_POINTR_SERVICE_STOP"
            context.startService(stopIntent)
        }

        keyValueStore.putBoolean("POINTR_STARTED_AS_SERVICE", false)
        if (wakeLock != null && wakeLock!!.isHeld) {
            wakeLock!!.release()
        } else {
            Plog.v("Wakelock is not previously acquired. Won't release wakelock")
        }
    }

    fun stopRecorder() {
        Plog.v("Will not stop recorder. It is not enabled with this SDK")
    }

    /**
     * Sends the state read when the task runs, which may be newer than the change that queued it.
     */
    private fun notifyListener(listener: PointrListener) {
        listener.onStateUpdated(state)
    }

    private fun advertiseState() {
        // Each listener that the advertiser passes gets its own executor task.
        advertise { listener -> notifyListenerAsync(listener) }
    }

    private fun notifyListenerAsync(listener: PointrListener) {
        executor.execute { notifyListener(listener) }
    }

    /**
     * Set deep link with PTRMapWidgetAction
     * [action] An action sent from the widget
     */
    fun setDeepLinkValues(action: PTRMapWidgetAction) {
        // When the widget action yields no values, only an error is logged and native deep-link
        // data is left unchanged.
        val values : DeepLinkValues? = generateDeepLinkValues(action)

        if (values != null) {
            setDeepLink0(cppPointr, values)
        } else {
            Plog.e("Could not generate deep link values from action")
        }
    }

    /**
     * Copies both sets into arrays in iteration order; data types are sent as enum ordinals, so
     * reordering DataType changes the ints native code receives. Every slot is filled because each
     * array is sized to its set, which lets the unchecked cast hold. The result is the native
     * boolean.
     */
    fun waitUntil(siteNames: Set<String>, dataTypes: Set<DataType>, timeout: Double): Boolean {
        val siteStrings = arrayOfNulls<String>(siteNames.size)
        val ints = IntArray(dataTypes.size)
        var i = 0
        val iteratorType: Iterator<DataType> = dataTypes.iterator()
        while (iteratorType.hasNext()) {
            ints[i] = iteratorType.next().ordinal
            i++
        }
        i = 0
        val iteratorSite: Iterator<String> = siteNames.iterator()
        while (iteratorSite.hasNext()) {
            siteStrings[i] = iteratorSite.next()
            i++
        }
        @Suppress("UNCHECKED_CAST")
        return waitUntil0(cppPointr, siteStrings as Array<String>, ints, timeout)
    }

    /**
     * Positive values track startup progress up to RUNNING (6), and negative values are failures.
     * `val` is the int native code passes to `setState`. Only -1 to -4 are logged as errors there.
     */
    enum class State(val `val`: Int) {
        OFF(0),
        RESOLVING_TOKEN(1),
        TOKEN_RESOLVED(2),
        VALIDATING(3),
        REGISTERING(4),
        CONFIGURING(5),
        RUNNING(6),
        FAILED_VALIDATION(-1),
        FAILED_REGISTRATION(-2),
        NO_INTERNET(-3),
        FAILED_INVALID_DEEPLINK_URL(-4),
        MISSING_BASE_URL_OR_CLIENT_IDENTIFIER(-5),
        INTERNAL_FILES_PATH_NOT_SET(-6),
        LICENSE_KEY_NOT_SET(-7),
        FAILED_TO_GET_CONFIG(-8),
        DEEPLINK_URL_TIMEOUT(-9);

        companion object {
            /**
             * Filled by the init block below; initializers run in declaration order, so the map
             * exists before the loop uses it.
             */
            private val valueMap = ArrayMap<Int, State>()

            @JvmStatic
            fun valueOf(value: Int): State? {
                // Returns null for an int with no State, which `setState` turns into an exception.
                return valueMap[value]
            }

            init {
                for (state in values()) {
                    valueMap[state.`val`] = state
                }
            }
        }
    }

    /**
     * Holds the singleton, the shared performance manager and the native library load.
     */
    companion object {
        /**
         * Runs when the class is first initialized, before any external call, so the native
         * functions are bound in time.
         */
        init {
            loadLibrary()
        }

        /**
         * Set by `with()` or `createForTesting()` and cleared only by `resetPointrInstance()`.
         */
        internal var instance: Pointr? = null
        private val performanceManager: PerformanceManagerImpl = PerformanceManagerImpl()
        /**
         * Contains a random UUID, so each process gets a different channel id.
         */
        @JvmField
        val NOTIFICATION_CHANNEL_ID =
            "com.brabevel.core.service.NOTIFICATION_CHANNEL." + UUID.randomUUID()

        @JvmStatic
        fun getPerformanceManager(): PerformanceManager {
            return performanceManager
        }

        /**
         * Gets system languages as language code
         * @return current system language code
         */
        @JvmStatic
        fun getSystemLanguageCode(context: Context): String {
            // Returns the matched Locale's `toString()`, e.g. "en_US".
            return getSystemLocale(context).toString()
        }

        @JvmStatic
        fun getSystemLocale(context: Context): Locale {
            // Lowercases the first configured locale, e.g. "en_US" becomes "en_us", and looks for
            // an available locale with the same lowercased string. It falls back to the configured
            // locale itself when none matches.
            val androidLanguageCode =
                context.resources.configuration.locales[0].toString().lowercase()
            return java.util.Arrays.stream(Locale.getAvailableLocales())
                .filter { locale -> locale.toString().lowercase() == androidLanguageCode }
                .findFirst()
                .orElse(context.resources.configuration.locales[0])
        }

        /**
         * Always updates the log level first. With no instance, it creates one on the application
         * context, initializes it and applies params. With the same params object, it returns the
         * instance untouched. Otherwise it stops the instance and reapplies; `applyParams` only
         * applies them if the state is OFF by then.
         */
        @JvmStatic
        fun with(context: Context, params: PTRParams): Pointr? {
            Plog.v("Updating log level to = [" + params.logLevel.name + "]")
            Plog.setLogLevel(params.logLevel)
            return if (instance != null) { // Configuring existing Pointr instance
                // This is reference equality, so an equal but separate PTRParams object still
                // causes a stop and reapply.
                if (instance!!.ptrParams === params) {
                    Plog.i("A pointr instance with the same PTRParams is already present")
                    instance
                } else {
                    Plog.v("Stopping the previous Pointr instance")
                    instance!!.stop()
                    applyParams(context, params)
                }
            } else { // Creating pointr instance
                Plog.v("Creating a new Pointr instance")
                instance = Pointr(context.applicationContext)
                instance!!.initialize(getVersion())
                applyParams(context, params)
            }
        }

        /**
         * Builds an instance around injected collaborators without creating a native object or
         * calling `setParams0`. It uses the given context as is and replaces the singleton.
         */
        @JvmStatic
        fun createForTesting(
            context: Context,
            params: PTRParams,
            cppPointr: CppSharedPtr,
            appStateManager: AppStateManager,
            positioningManager: PositioningManager,
            dataManager: DataManager,
            siteManager: SiteManager,
            poiManager: PoiManager,
            geofenceManager: GeofenceManager,
            userManager: UserManager,
            wayfindingManager: WayfindingManager,
            analyticsManager: AnalyticsManager,
            beaconManager: BeaconManager,
            personaManager: PersonaManager,
            keyValueStore: KeyValueStore,
            positionDataSupplier: PositionDataSupplier,
            permissionManager: PermissionManager,
            configurationManager: ConfigurationManager,
            featureAvailability: FeatureAvailabilityInterface,
            networkCoordinator: NetworkCoordinatorInterface
        ): Pointr {
            val pointr = Pointr(context)
            pointr.cppPointr = cppPointr
            pointr.appStateManager = appStateManager
            pointr._positioningManager = positioningManager
            pointr._dataManager = dataManager
            pointr._siteManager = siteManager
            pointr._poiManager = poiManager
            pointr._geofenceManager = geofenceManager
            pointr._userManager = userManager
            pointr._wayfindingManager = wayfindingManager
            pointr._analyticsManager = analyticsManager
            pointr._beaconManager = beaconManager
            pointr._personaManager = personaManager
            pointr.keyValueStore = keyValueStore
            pointr.positionDataSupplier = positionDataSupplier
            pointr.permissionManager = permissionManager
            pointr.configurationManager = configurationManager
            pointr.featureAvailability = featureAvailability
            pointr.networkCoordinator = networkCoordinator
            instance = pointr
            pointr.ptrParams = params
            return instance!!
        }

        /**
         * Returns null with no instance, and the unchanged instance when it is not OFF. Otherwise
         * it combines the caller's params with device, OS, storage-path and app data into
         * PointrParams, sends them to native code and records `y`.
         */
        private fun applyParams(context: Context, y: PTRParams): Pointr? {
            // Applying parameters to existing pointr instance
            if (instance == null) {
                Plog.e("Pointr instance is not initialized. Call with() method first")
                return null
            }
            if (instance!!.state != State.OFF) {
                Plog.e("Pointr instance is already started. Stop the instance before setting new parameters")
                return instance
            }
            Plog.v("Setting Pointr parameters")
            // Falls back to "Pointr" when the package name is null.
            val appId = context.applicationContext.packageName ?: "Pointr"
            Plog.v("Application ID is configured to be `$appId`")
            val pointrSelectPersona: PointrParams.Listener? =
                if (y.personaSelectionCallback != null) {
                    // A persona listener is built only when the caller supplied a selection
                    // callback; native code then receives the callback's chosen id through it.
                    PointrParams.Listener { items -> selectPersona(y, items) }
                } else {
                    null
                }
            val params = PointrParams(
                y.uri.toString(),
                context.filesDir.absolutePath,
                getVersion(),
                Build.MODEL,
                "Android",
                Build.VERSION.SDK_INT.toString(),
                Build.MANUFACTURER,
                DeviceUtils.getDeviceId(context),
                DeviceUtils.getCountryCode(context),
                y.licenseKey,
                y.baseUrl,
                y.clientIdentifier,
                y.getPreferredLanguage(context),
                appId,
                y.tokenExchangeServiceUrl,
                y.personaId,
                pointrSelectPersona,
                y.analyticsCustomLaunchParams
            )
            // Native parameters are set before `ptrParams` is recorded, so `with()` compares
            // against the params last sent.
            instance!!.setParams0(instance!!.cppPointr, params)
            instance!!.ptrParams = y
            return instance
        }

        @JvmStatic
        fun isRunningInUnitTest(): Boolean {
            // True only when the system property UNIT_TEST_ENV is exactly "true".
            return "true" == System.getProperty("UNIT_TEST_ENV")
        }

        private fun selectPersona(
            params: PTRParams,
            items: List<Persona>
        ): String? {
            // The listener that calls this exists only when the callback is non-null, so `!!`
            // holds.
            return params.personaSelectionCallback!!.invoke(items)
        }

        @JvmStatic
        fun loadLibrary() {
            if (!isRunningInUnitTest()) {
                // Loads the "multiplatform" native library, skipped under unit tests.
                System.loadLibrary("multiplatform")
            }
        }

        @JvmStatic
        fun getVersion(): String {
            // The same string goes to `createCppPointrObject0` and into PointrParams.
            return if (TextUtils.isEmpty("9.9.0")) "(Unknown)" else "9.9.0"
        }

        @JvmStatic
        fun resetPointrInstance() {
            // Drops the reference only; the previous instance is neither stopped nor released.
            instance = null
        }

        @JvmStatic
        fun getPointr(): Pointr? {
            // Null until `with()` or `createForTesting()` has run, or after a reset.
            return instance
        }
    }
}
