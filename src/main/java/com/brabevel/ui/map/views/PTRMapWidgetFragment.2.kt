package com.brabevel.ui.map.views

import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import com.brabevel.core.analytics.AnalyticsManager
import com.brabevel.core.management.BluetoothServiceState
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.extensions.ptrHandleLocationRequest
import com.brabevel.core.util.extensions.ptrIsLocationServicesEnabled
import com.brabevel.ui.map.handlers.ExitButtonEventsHandler
import com.brabevel.ui.map.handlers.InfoButtonEventsHandler
import com.brabevel.ui.map.handlers.LevelSelectorEventsHandler
import com.brabevel.ui.map.handlers.MapEventsHandler
import com.brabevel.ui.map.handlers.MapWidgetEventsHandler
import com.brabevel.ui.map.handlers.MarkMyCarButtonEventsHandler
import com.brabevel.ui.map.handlers.MarkMyCarEventsHandler
import com.brabevel.ui.map.handlers.PoiDetailsEventsHandler
import com.brabevel.ui.map.handlers.PositionUpdateEventsHandler
import com.brabevel.ui.map.handlers.RouteEventsHandler
import com.brabevel.ui.map.handlers.RouteSummaryEventsHandler
import com.brabevel.ui.map.handlers.SearchEventsHandler
import com.brabevel.ui.map.handlers.StaticWayfindingSetupEventsHandler
import com.brabevel.ui.map.handlers.ToastMessageEventsHandler
import com.brabevel.ui.map.handlers.TrackingModeEventsHandler
import com.brabevel.ui.map.handlers.WayfindingEventsHandler
import com.brabevel.ui.map.helpers.PTRHandler
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.managers.PTRSiteDataProvider
import com.brabevel.ui.map.maprefactor.viewmodel.LevelSelectorViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.MapWidgetViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.MarkMyCarViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.PoiDetailsViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.RouteSummaryRefactoredViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.StaticWayfindingSetupViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.WayfindingViewModel
import com.brabevel.ui.map.models.events_listeners.SearchEventsListener
import com.brabevel.ui.map.views.bluedot_overlay.BlueDotOverlayView
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.tracking_mode.PTRMapTrackingModeButton
import java.util.concurrent.atomic.AtomicBoolean

class PTRMapWidgetFragment : PTRFragment() {

    private var blueDotOverlayView: BlueDotOverlayView? = null
    var mapTrackingModeButton: PTRMapTrackingModeButton? = null
        private set

    private val determiningLocationDialogId = "ptr-determining-location-dialog-id"

    private val componentsShownTaskHandler = PendingTasksHandler()
    internal val fragmentReadyTaskHandler = PendingTasksHandler()
    private val obReadyTaskHandler = PendingTasksHandler()

    internal var mapWidgetEventsHandler: MapWidgetEventsHandler? by PTRHandler(null)
    internal var searchEventsHandler: SearchEventsHandler? by PTRHandler(null)
    internal var poiDetailsEventsHandler: PoiDetailsEventsHandler? by PTRHandler(null)
    internal var markMyCarEventsHandler: MarkMyCarEventsHandler? by PTRHandler(null)
    internal var routeSummaryEventsHandler: RouteSummaryEventsHandler? by PTRHandler(null)
    internal var levelSelectorEventsHandler: LevelSelectorEventsHandler? by PTRHandler(null)
    internal var wayfindingEventsHandler: WayfindingEventsHandler? by PTRHandler(null)
    internal var routeEventsHandler: RouteEventsHandler? by PTRHandler(null)
    internal var mapEventsHandler: MapEventsHandler? by PTRHandler(null)
    internal var markMyCarButtonEventsHandler: MarkMyCarButtonEventsHandler? by PTRHandler(null)
    internal var staticWayfindingSetupEventsHandler: StaticWayfindingSetupEventsHandler? by PTRHandler(null)
    internal var exitButtonEventsHandler: ExitButtonEventsHandler? by PTRHandler(null)
    internal var infoButtonEventsHandler: InfoButtonEventsHandler? by PTRHandler(null)
    internal var positionUpdatesEventsHandler: PositionUpdateEventsHandler? by PTRHandler(null)
    internal var trackingModeEventsHandler: TrackingModeEventsHandler? by PTRHandler(null)
    internal var toastMessageEventsHandler: ToastMessageEventsHandler? by PTRHandler(null)

    private val executor = PointrExecutor(PTRMapWidgetFragment::class.java.toString())
    private val mapDidEndLoadingTaskHandler = PendingTasksHandler()

    private var ptrAdvertiser = PTRAdvertiserImpl<PTRListener>()
    private var ptrSiteDataProvider = PTRSiteDataProvider()

    private val mapWidgetViewModel: MapWidgetViewModel by viewModels()
    private val poiDetailsViewModel: PoiDetailsViewModel by viewModels()
    private val levelSelectorViewModel: LevelSelectorViewModel by viewModels()
    private val wayfindingViewModel: WayfindingViewModel by viewModels()
    private val routeSummaryRefactoredViewModel: RouteSummaryRefactoredViewModel by viewModels()
    private val markMyCarViewModel: MarkMyCarViewModel by viewModels()
    private val staticWayfindingSetupViewModel: StaticWayfindingSetupViewModel by viewModels()

    private val servicesStateListener = object : PermissionManager.Listener {
        override fun onBluetoothServiceStateUpdate(state: BluetoothServiceState) {
            checkBluetoothAvailability()
        }

        override fun onLocationServiceStateUpdate(isEnabled: Boolean) {
            // A change in location services can change what the tracking button may offer, so its
            // initial state is computed again.
            mapTrackingModeButton?.triggerInitialState()
            checkBluetoothAvailability()
        }
    }

    private val locationServicesStateListenerForWayfinding = object : PermissionManager.Listener {
        override fun onLocationServiceStateUpdate(isEnabled: Boolean) {
            // Does nothing once the fragment is detached from its activity.
            val activity = activity ?: return
            activity.ptrHandleLocationRequest { mapTrackingModeButton }
        }
    }

    /**
     * Launchers are registered as property initializers because the activity result API requires
     * registration before the fragment is created.
     */
    private val permissionsRequests = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissionsResultsMap ->
        if (permissionsResultsMap.isNullOrEmpty()) return@registerForActivityResult
        // Only a full grant counts as granted; one denial takes the per-permission branch.
        if (permissionsResultsMap.all { it.value }) {
            // All permissions are granted
            onPermissionsGranted()
            activity?.ptrHandleLocationRequest { mapTrackingModeButton }
        } else {
            // Now for specific permissions check which permissions are denied
            permissionsResultsMap.forEach { entry ->
                if (entry.value == false) {
                    // Each denied permission is handled on its own, so both handlers run when both
                    // are denied; other permissions are ignored.
                    when (entry.key) {
                        LOCATION_PERMISSION -> {
                            // Location permission is not granted
                            onLocationPermissionsDenied()
                        }

                        BLUETOOTH_PERMISSION -> {
                            // Bluetooth permission is not granted
                            onBluetoothPermissionsDenied()
                        }
                    }
                }
            }
        }
    }

    private val postNotificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { isGranted ->
    }

    internal val locationServiceRequest = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        activity?.let { safeActivity ->
            if (safeActivity.ptrIsLocationServicesEnabled()) onLocationPermissionsApproved()
            else onLocationPermissionsDenied()
        }
    }

    internal val bluetoothEnableLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        obReadyTaskHandler.runPendingOperations()
    }

    /**
     * This runs before the properties declared below it are initialized, so the handler must not
     * read them from its constructor.
     */
    init {
        mapWidgetEventsHandler = MapWidgetEventsHandler(this)
    }

    private val pointrRunningReadyTaskHandler = PendingTasksHandler()

    /**
     * Delay in milliseconds, 5000 being 5 seconds.
     */
    private val LEVEL_SELECTOR_AUTO_COLLAPSE_DELAY = 5000L

    internal var lastDismissedDialogId = ""

    private var isCalculatingNavigation: AtomicBoolean = AtomicBoolean(false)

    /**
     * 3000 ms, so the tracking toast shows for 3 seconds.
     */
    private val trackingToastDurationInMs = 3000L

    internal fun addAnalyticsListeners() {
        val analyticsManager: AnalyticsManager? = pointr?.analyticsManager
        // The analytics manager is added only if it also implements SearchEventsListener;
        // otherwise nothing is registered.
        val listener = analyticsManager as? SearchEventsListener
        if (listener != null) {
            addListener(listener)
        }
    }

    private fun applyInsetsToView(v: View, insets: Insets) {
        // Throws if the parent layout does not give this view margin layout params.
        val params = v.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = insets.left
        params.rightMargin = insets.right
        // The bottom inset is applied only in full screen; left and right always are.
        if (isFullScreen()) {
            params.bottomMargin = insets.bottom
        }
        // Reassigning the params is what makes the view lay out again with the new margins.
        v.layoutParams = params
        // In full screen the top inset goes on the header, bottom container and banner instead of
        // the root, so the map itself can still draw under the status bar.
        if (isFullScreen()) {
            val wayfindingHeaderContainer =
                mapWidgetBinding!!.wayfindingView.binding.wayfindingHeaderView.binding.wayfindingHeaderContainer
            val headerParams = wayfindingHeaderContainer.layoutParams as ViewGroup.MarginLayoutParams
            headerParams.topMargin = insets.top
            wayfindingHeaderContainer.layoutParams = headerParams

            val bottomViewsContainer = mapWidgetBinding!!.bottomViewsContainer
            val bottomParams = bottomViewsContainer.layoutParams as ViewGroup.MarginLayoutParams
            bottomParams.topMargin = insets.top
            bottomViewsContainer.layoutParams = bottomParams

            mapWidgetBinding!!.bannerView.binding?.bannerView?.let { bannerView ->
                val bannerParams = bannerView.layoutParams as ViewGroup.MarginLayoutParams
                bannerParams.topMargin = insets.top
                bannerView.layoutParams = bannerParams
            }
        }
    }

    internal fun arrangeCloudAnimation() {
        if (PointrExecutor.isUiThread()) {
            dismissCloudViewAnimated()
            return
        }
        // Off the UI thread with no activity attached, the cloud view is not dismissed.
        activity?.runOnUiThread { dismissCloudViewAnimated() }
    }

    private fun arrangeInsets() {
        if (!isEdgeToEdgeEnabled()) {
            // Edge to edge is enforced only when both the app target and the device are on SDK 35+
            val targetSdkVersion = context?.applicationContext?.applicationInfo?.targetSdkVersion ?: 35
            // Insets are arranged when edge to edge is enabled, or when both the app target and
            // the device are SDK 35 or higher; otherwise the system keeps content clear of the
            // bars.
            if (targetSdkVersion < 35 || Build.VERSION.SDK_INT < 35) {
                Plog.v("Edge to Edge is not enabled. No need to arrange insets")
                return
            }
        }
        val root = mapWidgetBinding!!.root
        // Applies the insets the root already has right away, because the listener below only
        // fires on the next inset dispatch.
        ViewCompat.getRootWindowInsets(root)?.let {
            applyInsetsToView(root, mergedInsetsForOurUse(it))
        }
        // Returning CONSUMED stops these insets from reaching child views, so only the margins set
        // in applyInsetsToView account for the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, windowInsets ->
            applyInsetsToView(v, mergedInsetsForOurUse(windowInsets))
            WindowInsetsCompat.CONSUMED
        }
        ViewCompat.requestApplyInsets(root)
    }
}
