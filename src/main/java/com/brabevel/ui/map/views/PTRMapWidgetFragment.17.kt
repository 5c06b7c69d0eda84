package com.brabevel.ui.map.views

import android.net.Uri
import androidx.core.view.isVisible
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.handlers.LevelSelectorEventsHandler
import com.brabevel.ui.map.handlers.MapEventsHandler
import com.brabevel.ui.map.handlers.MapWidgetEventsHandler
import com.brabevel.ui.map.handlers.MarkMyCarDetailsEventsHandler
import com.brabevel.ui.map.handlers.PoiDetailsEventsHandler
import com.brabevel.ui.map.handlers.PositionUpdatesEventsHandler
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
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.search.SearchFragment
import com.brabevel.ui.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.ui.map.workers.MapDataWorker
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job

class PTRMapWidgetFragment : PTRFragment() {

    lateinit var widgetConfig: PTRMapWidgetConfiguration

    /**
     * Null until mapFragment is set and while it has no site.
     */
    val site: Site?
        get() = mapFragment?.site

    private var _mapWidgetBinding: FragmentMapWidgetBinding? = null
    internal val mapWidgetBinding: FragmentMapWidgetBinding?
        get() = _mapWidgetBinding

    var mapFragment: PTRMapFragment? = null
    var mapTrackingModeButton: PTRMapTrackingModeButton? = null
    var searchFragment: SearchFragment? = null

    var uri: Uri? = null

    internal var isNavigating = false
    internal var isNavigationCancelled = false

    var userInteractionOccurred = false

    internal val componentsShownTaskHandler = PendingTasksHandler()
    internal val obReadyTaskHandler = PendingTasksHandler()

    internal val mapDataWorker: MapDataWorker? get() = mapFragment?.mapDataWorker
    internal var markCarPositionWaiterJob: Job? = null

    internal val mapWidgetEventsHandler: MapWidgetEventsHandler
        by PTRHandler { MapWidgetEventsHandlerRefactored(requireContext(), this) }

    val searchEventsHandler: SearchEventsHandler by PTRHandler { SearchEventsHandlerRefactored(this) }

    val poiDetailsEventsHandler: PoiDetailsEventsHandler by PTRHandler {
        PoiDetailsEventsHandlerRefactored(requireContext(), this)
    }

    val markMyCarEventsHandler: MarkMyCarDetailsEventsHandler
        by PTRHandler { MarkMyCarDetailsEventsHandlerRefactored(requireContext()) }

    val routeSummaryEventsHandler: RouteSummaryEventsHandler
        by PTRHandler { RouteSummaryEventsHandlerRefactored(requireContext(), this) }

    val levelSelectorEventsHandler: LevelSelectorEventsHandler by PTRHandler { LevelSelectorEventsHandlerRefactored(this) }

    val wayfindingEventsHandler: WayfindingEventsHandler by PTRHandler { WayfindingEventsHandlerRefactored(this) }

    val routeEventsHandler: RouteEventsHandler by PTRHandler { RouteEventsHandlerRefactored(this) }

    val mapEventsHandler: MapEventsHandler by PTRHandler { MapEventsHandlerRefactored(this) }

    val markMyCarButtonEventsHandler: MarkMyCarButtonEventsListener
        by PTRHandler { MarkMyCarButtonEventsHandlerRefactored(this) }

    val staticWayfindingSetupEventsHandler: StaticWayfindingSetupEventsHandler
        by PTRHandler { StaticWayfindingSetupEventsHandler(this) }

    val positionUpdatesEventsHandler: PositionUpdatesEventsHandler by PTRHandler { PositionUpdatesEventsHandler(this) }

    val trackingModeEventsHandler: TrackingModeEventsHandler by PTRHandler { TrackingModeEventsHandlerRefactored(this) }

    val toastMessageEventsHandler: ToastMessageEventsHandler by PTRHandler { ToastMessageEventsHandlerRefactored(this) }

    internal var userSelectedSite: Site? = null
    internal var userSelectedBuilding: Building? = null
    internal var userSelectedLevel: Level? = null

    private val executor = PointrExecutor()
    private var alwaysVisibleNoTrackingToastMessageModel: ToastMessageModel? = null

    internal var ptrSiteDataProvider: PTRSiteDataProvider? = null
    internal val mapDidEndLoadingTaskHandler = PendingTasksHandler()

    internal val poiDetailsViewModel: PoiDetailsViewModel by lazy { PoiDetailsViewModel(this) }
    internal val levelSelectorViewModel: LevelSelectorViewModel by lazy { LevelSelectorViewModel(this) }
    internal val wayfindingViewModel: WayfindingViewModel by lazy { WayfindingViewModel(this) }
    internal val routeSummaryRefactoredViewModel: RouteSummaryRefactoredViewModel by lazy {
        RouteSummaryRefactoredViewModel(this)
    }

    internal val markMyCarViewModel: MarkMyCarViewModel by lazy { MarkMyCarViewModel(this) }

    internal val staticWayfindingSetupViewModel: StaticWayfindingSetupViewModel by lazy { StaticWayfindingSetupViewModel(this) }

    internal val mapWidgetViewModel: MapWidgetViewModel by lazy { MapWidgetViewModel(this) }

    private val servicesStateListener = object : ServicesStateListener {
        override fun onBluetoothStateChanged(state: ServicesStateListener.State) {
            // Bluetooth state can change after the fragment has left the screen, so the check runs
            // only while it is attached, not being removed, and still has a view.
            if (isRemoving || isDetached || view == null) {
                return
            }
            checkBluetoothAvailability()
        }
    }

    internal val locationServicesStateListenerForWayfinding = object :
        PermissionManager.Listener {
        override fun onLocationPermissionGrantedOrDenied() {}

        override fun onLocationServicesTurnedOnOrDenied() {
            // Clears a pending location-permission request once the user has answered, whatever
            // the answer was.
            locationPermissionRequired.compareAndSet(true, false)
            // A missing permission manager counts as "permission not granted", but a null services
            // or BLE-scan flag does not count as disabled.
            if (pointr?.permissionManager?.isLocationPermissionGranted != true ||
                pointr?.permissionManager?.isLocationServicesEnabled == false ||
                pointr?.permissionManager?.isBleScanAlwaysEnabled == false
            ) {
                LocationPermissionRequestHandler().handleBluetoothLocationPermissionDenied(
                    this@PTRMapWidgetFragment,
                    this@PTRMapWidgetFragment.view
                ) {}
            }
        }
    }

    internal val pointrRunningReadyTaskHandler = PendingTasksHandler()

    internal var isCalculatingNavigation = AtomicBoolean(false)

    internal val trackingToastDurationInMs: Long

    /**
     * -1 marks that no progress is available, because the binding or the footer view is missing.
     */
    internal val wayfindingProgress: Float
        get() = mapWidgetBinding?.wayfindingView?.binding?.wayfindingFooterView?.progress ?: -1f

    // Waits for onboarding and for the widget components before running the mark-car flow
    internal fun handleMarkCarAction(onComplete: () -> Unit) {
        Plog.v("waiting onboarding to mark my car")
        // Nesting sets the order: the mark-car flow runs only after onboarding is ready and then
        // after the widget components are shown.
        obReadyTaskHandler.handle {
            componentsShownTaskHandler.handle { onComplete() }
        }
    }

    override fun handleOnResume() {
        super.handleOnResume()
        // The listener is added only once the components are shown, and the initial Bluetooth
        // check and tracking-button state wait for that too. handleOnStop removes it, so each
        // resume/stop cycle adds and removes it once.
        componentsShownTaskHandler.handle {
            pointr?.permissionManager?.addListener(servicesStateListener)
            checkBluetoothAvailability()
            mapTrackingModeButton?.triggerInitialState()
        }
    }

    override fun handleOnStop() {
        // The listener is dropped before the base stop handling, so no Bluetooth callback reaches
        // the fragment after it stops.
        pointr?.permissionManager?.removeListener(servicesStateListener)
        super.handleOnStop()
    }

    internal fun handleRateDialogAfterWayfinding() {
        // The flag lives in the companion object, so every instance of this fragment shares it.
        // Clearing it before showing the dialog means one wayfinding finish shows the dialog at
        // most once.
        if (shouldInvokeRateDialogOnPathFinish &&
            shouldShowRateDialog()
        ) {
            shouldInvokeRateDialogOnPathFinish = false
            showRateUsDialog()
        } else {
            Plog.w("No need to show rate dialog after wayfinding done.")
        }
    }

    internal fun handleWayfindingStarted() {
        // With no binding there is no view to update, so the call does nothing.
        val binding = mapWidgetBinding ?: return
        with(binding) {

            routeSummaryView.collapse()
            poiDetailsView.hide()
            // The wayfinding view is shown only when the configuration enables wayfinding; the
            // other controls are hidden either way.
            wayfindingView.isVisible = widgetConfig.isWayfindingEnabled
            infoButton.isVisible = false
            exitBtn.isVisible = false
            mapTrackingModeChangeView.isVisible = false
        }
    }

    internal fun hideAlwaysNoTrackingToastMessageModal() {
        // Returns when no always-visible toast is shown. The field is cleared after dismissal, so
        // repeat calls do nothing.
        alwaysVisibleNoTrackingToastMessageModel ?: return
        Plog.v("Hiding always visible no tracking toast message")
        dismissToastMessage(alwaysVisibleNoTrackingToastMessageModel!!)
        alwaysVisibleNoTrackingToastMessageModel = null
    }

    internal fun hideToastMessage() {
        // Calls off the UI thread re-post themselves to it, since view visibility is changed on
        // the UI thread.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { hideToastMessage() }
            return
        }
        mapWidgetBinding?.toastMessageCard?.isVisible = false
    }

    internal fun hideWidgetComponents() {
        // Components are hidden only for the fly-over animation; other animation types leave them
        // as they are.
        if (widgetConfig.animationType != PTRMapAnimationType.flyOver)
            return
        executor.runOnUiThread {
            mapWidgetBinding?.apply {
                infoButton.isVisible = false
                exitBtn.isVisible = false
                mapTrackingModeChangeView.isVisible = false
            }
        }
    }

    fun isBlueDotOnScreen() = lastScreenPosition != null

    /**
     * Bluetooth counts as enabled when Bluetooth permission is held and either Bluetooth services
     * are on, or location services and always-on BLE scanning are both on. A missing pointr or
     * permission manager gives false.
     */
    internal fun isBluetoothEnabled(): Boolean =
        pointr?.permissionManager?.hasBluetoothPermission == true &&
                (pointr?.permissionManager?.isBluetoothServicesEnabled == true ||
                        (pointr?.permissionManager?.isLocationServicesEnabled == true &&
                                pointr?.permissionManager?.isBleScanAlwaysEnabled == true))

    /**
     * Order of precedence: the widget configuration, then the user interface configuration, then
     * true when neither sets a value.
     */
    internal fun isInfoButtonEnabled(): Boolean =
        widgetConfig.isInfoButtonEnabled ?: userInterfaceConfiguration?.isInfoButtonEnabled ?: true

    /**
     * A missing pointr reads as "not rated".
     */
    internal fun isRateExperienceMade() = pointr?.rateExperienceState ?: false

    internal fun isRatingPopupEnabled(): Boolean = userInterfaceConfiguration?.isRatingPopupEnabled ?: true

    companion object {
        /**
         * Shared by all instances and kept across fragment re-creation within the same process.
         */
        internal var shouldInvokeRateDialogOnPathFinish = false
    }
}
