package com.brabevel.ui.map.views

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.management.models.PTRService
import com.brabevel.core.management.models.PTRServiceState
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRMapWidgetAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLocation
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.handlers.ExitButtonEventsHandler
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
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.models.PTRTheme
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.ui.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.ui.map.viewmodels.LevelSelectorViewModel
import com.brabevel.ui.map.viewmodels.MarkMyCarViewModel
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.viewmodels.PTRMapWidgetViewModel
import com.brabevel.ui.map.viewmodels.PoiDetailsViewModel
import com.brabevel.ui.map.viewmodels.RouteSummaryRefactoredViewModel
import com.brabevel.ui.map.viewmodels.StaticWayfindingSetupViewModel
import com.brabevel.ui.map.viewmodels.WayfindingViewModel
import com.brabevel.ui.map.views.bluedot_overlay.BlueDotOverlayView
import com.brabevel.ui.map.views.helper_views.PTRDialog
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.info.FullScreenWebViewDialog
import com.brabevel.ui.map.views.onboarding.OnBoardingDialog
import com.brabevel.ui.map.views.search.SearchFragment
import com.brabevel.ui.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.ui.map.views.welcome_dialog.PTRWelcomeDialog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job

/**
 * This class is a view controller for the map widget.
 */
public class PTRMapWidgetFragment public constructor() : PTRFragment() {

    private var searchFragment: SearchFragment? = null

    private val determiningLocationDialogId: String = "deeper_dive_loading_dialog"

    private var isNavigating: Boolean = false

    private val componentsShownTaskHandler: PendingTasksHandler = PendingTasksHandler()

    internal val fragmentReadyTaskHandler: PendingTasksHandler = PendingTasksHandler()

    private val obReadyTaskHandler: PendingTasksHandler = PendingTasksHandler()

    internal val mapWidgetEventsHandler: MapWidgetEventsHandler by PTRHandler()

    private val searchEventsHandler: SearchEventsHandler by PTRHandler()

    private val poiDetailsEventsHandler: PoiDetailsEventsHandler by PTRHandler()

    private val markMyCarEventsHandler: MarkMyCarDetailsEventsHandler by PTRHandler()

    private val routeSummaryEventsHandler: RouteSummaryEventsHandler by PTRHandler()

    private val levelSelectorEventsHandler: LevelSelectorEventsHandler by PTRHandler()

    private val wayfindingEventsHandler: WayfindingEventsHandler by PTRHandler()

    private val routeEventsHandler: RouteEventsHandler by PTRHandler()

    private val mapEventsHandler: MapEventsHandler by PTRHandler()

    private val markMyCarButtonEventsHandler: MarkMyCarButtonEventsListener by PTRHandler()

    private val staticWayfindingSetupEventsHandler: StaticWayfindingSetupEventsHandler by PTRHandler()

    private val exitButtonEventsHandler: ExitButtonEventsHandler by PTRHandler()

    private val infoButtonEventsHandler: InfoButtonEventsListener by PTRHandler()

    private val positionUpdatesEventsHandler: PositionUpdatesEventsHandler by PTRHandler()

    private val trackingModeEventsHandler: TrackingModeEventsHandler by PTRHandler()

    private val toastMessageEventsHandler: ToastMessageEventsHandler by PTRHandler()

    private val executor: PointrExecutor = PointrExecutor()

    private val mapDidEndLoadingTaskHandler: PendingTasksHandler = PendingTasksHandler()

    private var mapFragment: PTRMapFragment? = null

    private var pointrInitializationErrorDialog: PTRDialog? = null

    private var ptrParamsForWidgetInstance: PTRParams? = null

    private var mapTrackingModeButton: PTRMapTrackingModeButton? = null

    private var blueDotOverlayView: BlueDotOverlayView? = null

    private var markCarPositionWaiterJob: Job? = null

    private var _mapWidgetBinding: FragmentMapWidgetBinding? = null

    /**
     * The configuration for the map widget.
     */
    internal lateinit var widgetConfig: PTRMapWidgetConfiguration

    /**
     * This is lateinit, so reading it before it is assigned throws.
     */
    public lateinit var action: PTRMapWidgetAction

    private var uri: Uri? = null

    private var coordinator: MapWidgetCoordinator? = null

    private var userSelectedSite: Site? = null

    private var userSelectedBuilding: Building? = null

    private var userSelectedLevel: Level? = null

    private var localMapEventsHandler: MapEventsHandler? = null

    private var ptrAdvertiser: PTRAdvertiserImpl<PTRListener>? = null

    private var ptrSiteDataProvider: PTRSiteDataProvider? = null

    private var infoPageDialog: FullScreenWebViewDialog? = null

    private var isNavigationCancelled = false

    private var userInteractionOccurred = false

    /**
     * The widget and route summary view models are scoped to this fragment. The others are scoped
     * to the activity and outlive a replaced widget fragment.
     */
    private val mapWidgetViewModel: PTRMapWidgetViewModel by viewModels()

    private val poiDetailsViewModel: PoiDetailsViewModel by activityViewModels()

    private val levelSelectorViewModel: LevelSelectorViewModel by activityViewModels()

    private val wayfindingViewModel: WayfindingViewModel by activityViewModels()

    private val routeSummaryRefactoredViewModel: RouteSummaryRefactoredViewModel by viewModels()

    private val markMyCarViewModel: MarkMyCarViewModel by activityViewModels()

    private val staticWayfindingSetupViewModel: StaticWayfindingSetupViewModel by activityViewModels()

    private val servicesStateListener = object : PermissionManager.Listener {
        override fun onServiceStateChanged(service: PTRService, serviceState: PTRServiceState) {
            // Service changes can arrive while the fragment is in the background. The UI state is
            // recomputed only once the fragment is resumed, and nothing happens if the view model
            // has no current state.
            lifecycleScope.launchWhenResumed {
                mapWidgetViewModel.getCurrentState()?.let { pointrState ->
                    val currentUIState = mapWidgetViewModel.calculateNewOverlayViewWithPointrServices(pointrState).getUIStateFromPointrState()
                    mapWidgetViewModel.setState { currentUIState }
                }
            }
        }
    }

    private val locationServicesStateListenerForWayfinding: PermissionManager.Listener = object : PermissionManager.Listener {
        override fun onServiceStateChanged(service: PTRService, serviceState: PTRServiceState) {
            // Only a granted LOCATION or FOREGROUND_LOCATION change resumes delayed wayfinding.
            // Revocations and other services are ignored here.
            if (serviceState.isGranted() && (service == PTRService.LOCATION || service == PTRService.FOREGROUND_LOCATION)) {
                mapWidgetViewModel.handleDelayedWayfinding()
            }
        }
    }

    /**
     * Activity result launchers are registered as property initializers, because the Activity
     * Result API only accepts registration before the fragment reaches STARTED. Moving these into
     * a later lifecycle callback would throw.
     */
    private val permissionsRequests = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        mapWidgetViewModel.onPermissionsResult(permissions)
    }

    private val postNotificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { result ->
        mapWidgetViewModel.handleNotificationPermissionResult(result)
    }

    internal val locationServiceRequest = registerForActivityResult(
        StartIntentSenderForResult(),
    ) { result ->
        mapWidgetViewModel.onServiceActivationRequestResultInput(result)
    }

    internal val bluetoothEnableLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        // The activity result is not read here. The view model's bluetooth request is invoked
        // again once the launched activity returns.
        mapWidgetViewModel.requestBluetoothEnable()
    }

    private val pointrRunningReadyTaskHandler = PendingTasksHandler(1)

    /**
     * 3000 ms means the level selector collapses 3 seconds after the job is started.
     */
    private val LEVEL_SELECTOR_AUTO_COLLAPSE_DELAY = 3000L

    private var levelSelectorViewAutoCollapseJob: Job? = null

    internal var lastDismissedDialogId: String? = null

    private var alwaysVisibleNoTrackingToastMessageModel: ToastMessageModel? = null

    private var dialog: PTRDialog? = null

    private var isCalculatingNavigation: AtomicBoolean? = null

    /**
     * 3000 ms keeps the tracking toast on screen for 3 seconds.
     */
    private val trackingToastDurationInMs: Long = 3000L

    private fun setImageViewAndShowDialog(
        ptrDialog: Dialog,
        imageView: ImageView,
        drawable: Drawable,
        lastDialogId: String,
    ) {
        // The image and show call are queued on fragmentReadyTaskHandler, so the dialog appears
        // only when that handler runs its pending tasks.
        fragmentReadyTaskHandler.handle {
            imageView.setImageDrawable(drawable)
            ptrDialog.show()
        }
    }

    private fun setImageViewAndShowDialog(
        ptrDialog: Dialog,
        imageView: ImageView,
        @DrawableRes imageResId: Int,
        lastDialogId: String,
    ) {
        fragmentReadyTaskHandler.handle {
            // Nothing is shown if the context is gone or the drawable resource cannot be resolved.
            // The resolved drawable goes through the drawable overload, which queues on the same
            // handler again.
            context?.let { context ->
                ContextCompat.getDrawable(context, imageResId)?.let { drawable ->
                    setImageViewAndShowDialog(ptrDialog, imageView, drawable, lastDialogId)
                }
            }
        }
    }

    internal fun showErrorDialog(
        error: PTRError,
        primaryButton: PTRDialog.PtrDialogButtonModel? = null,
        secondaryButton: PTRDialog.PtrDialogButtonModel? = null,
    ) {
        // Dialog creation is posted to the UI thread so callers on any thread can report errors.
        // requireContext throws if the fragment is detached by the time the task runs.
        executor.runOnUiThread {
            // A missing uiError, or missing metadata, gives a null title and body rather than
            // failing.
            val errorTitle: String? = error.errorMetadata?.uiError?.title?.let {
                context?.getString(it)
            }
            val errorMessage: String? = error.errorMetadata?.uiError?.description?.let {
                context?.getString(it)
            }

            // The theme is cached in the companion object, so the first theme resolved by any
            // instance is reused by later instances while _theme stays set.
            val mapWidgetTheme = _theme ?: mapWidgetViewModel.getCurrentTheme().also { _theme = it }
            // The dialog container is the parent of this fragment's view. It is null when the view
            // is not created or its parent is not a ViewGroup.
            val container = (view?.parent as? ViewGroup)

            // Each call replaces the dialog reference, so only the latest error dialog is kept
            // here.
            dialog =
                PTRDialog(
                    context = requireContext(),
                    lifecycleScope = lifecycleScope,
                    theme = mapWidgetTheme,
                    container = container,
                    title = errorTitle,
                    body = errorMessage,
                    licenseInfo = mapWidgetViewModel.getCurrentState()?.loadingState?.licenseInfo,
                    primaryButton = primaryButton,
                    secondaryButton = secondaryButton,
                )

            dialog?.show(isCancelable = true)
        }
    }

    internal fun showErrorDialog(error: PTRUIError) {
        executor.runOnUiThread {
            // A PTRUIError always carries a title, while its description is optional.
            val errorTitle: String? = error.title.let {
                context?.getString(it)
            }
            val errorMessage: String? = error.description?.let {
                context?.getString(it)
            }

            val mapWidgetTheme = _theme ?: mapWidgetViewModel.getCurrentTheme().also { _theme = it }
            val container = (view?.parent as? ViewGroup)

            dialog =
                PTRDialog(
                    context = requireContext(),
                    lifecycleScope = lifecycleScope,
                    theme = mapWidgetTheme,
                    container = container,
                    title = errorTitle,
                    body = errorMessage,
                    licenseInfo = mapWidgetViewModel.getCurrentState()?.loadingState?.licenseInfo,
                )

            dialog?.show(isCancelable = true)
        }
    }

    /**
     * Companion state is shared by every instance and outlives any single fragment.
     */
    public companion object {

        private const val ARGS_WIDGET_ACTION = "widget_action"

        private const val ARGS_WIDGET_CONFIGURATION = "widget_configuration"

        private const val ARGS_WIDGET_DEEPLINK_URI = "widget_deeplink_uri"

        private const val TAG = "PTRMapWidgetFragment"

        private var _theme: PTRTheme? = null

        /**
         * Whether Pointr core was started internally rather than by the hosting app.
         */
        private var isPointrCoreStartedInternally: Boolean = false

        private var lastPtrParamsUsed: PTRParams? = null

        internal var ptrOnBoardingDialog: OnBoardingDialog? = null

        private var ptrWelcomeDialog: PTRWelcomeDialog? = null

        internal var shouldInvokeRateDialogOnPathFinish: Boolean = false

        /**
         * Creates the map widget fragment and places it in the given container.
         * @param configuration configuration for the widget. Refer to [PTRMapWidgetConfiguration]
         */
        @JvmStatic
        public fun newInstance(
            fragmentManager: FragmentManager,
            containerId: Int,
            configuration: PTRMapWidgetConfiguration,
            action: PTRMapWidgetAction,
        ): PTRMapWidgetFragment {
            val fragment = PTRMapWidgetFragment()
            // Configuration and action travel in the arguments bundle so they survive fragment
            // recreation.
            fragment.arguments = bundleOf(
                ARGS_WIDGET_CONFIGURATION to configuration,
                ARGS_WIDGET_ACTION to action,
            )
            // replace removes any fragment already in the container. commit is asynchronous, so
            // the returned fragment is not yet attached.
            fragmentManager.beginTransaction().replace(containerId, fragment, TAG).commit()
            return fragment
        }

        @JvmStatic
        public fun newInstance(
            fragmentManager: FragmentManager,
            containerId: Int,
            configuration: PTRMapWidgetConfiguration,
            location: PTRMapWidgetLocation,
        ): PTRMapWidgetFragment {
            val fragment = PTRMapWidgetFragment()
            fragment.arguments = bundleOf(
                ARGS_WIDGET_CONFIGURATION to configuration,
                ARGS_WIDGET_ACTION to location,
            )
            fragmentManager.beginTransaction().replace(containerId, fragment, TAG).commit()
            return fragment
        }
    }
}
