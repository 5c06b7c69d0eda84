/*
 * Hosts the map widget: reads its configuration, action and deep-link Uri from the arguments,
 * starts the SDK core when it is not running, and drives a child map fragment plus search, POI
 * details, route summary, wayfinding and mark-my-car views. Work is ordered by PendingTasksHandler
 * gates: pointrRunningReadyTaskHandler after startMapWidget, fragmentReadyTaskHandler after the
 * map fragment is set up, obReadyTaskHandler after onboarding, componentsShownTaskHandler after
 * the components appear. View-model states collected in setupCoordinator return through the
 * update*UiWithNewState methods, and events go to listeners through advertise. performAction turns
 * an action into fetch-then-show chains over PTRSiteDataProvider whose failures are reported with
 * a retry.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.interfaces.PointrListener
import android.Manifest
import android.animation.ValueAnimator
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.postDelayed
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.brabevel.core.analytics.AnalyticsManager
import com.brabevel.core.analytics.model.PTRAnalyticsEventMarkMyCarActionStatus
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.configuration.GeofencingConfiguration
import com.brabevel.core.configuration.UserInterfaceConfiguration
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.BluetoothServiceState
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetActionType
import com.brabevel.core.management.models.deeplink.PTRMapWidgetBuildingLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetCategoryAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetCoordinateLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetFocusAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLevelLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLocationType
import com.brabevel.core.management.models.deeplink.PTRMapWidgetMarkMyCarAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetPoiLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetShowMyCarAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetSiteLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetStaticWayfindingAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetWayfindingAction
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.extensions.ptrHandleLocationRequest
import com.brabevel.core.util.extensions.ptrIsLocationServicesEnabled
import com.brabevel.core.util.extensions.ptrOpenLocationSettings
import com.brabevel.core.util.internal.advertise
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRButtonModel
import com.brabevel.core.util.models.PTRResult
import com.brabevel.core.util.models.PTRUIDialogType
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.core.util.models.error.analyticsDescription
import com.brabevel.core.wayfinding.WayfindingMode
import com.brabevel.core.wayfinding.WayfindingRouteInitiator
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.session.RouteSession
import com.brabevel.core.wayfinding.session.RouteSessionState
import com.brabevel.ui.R
import com.brabevel.ui.R.string
import com.brabevel.ui.R.style
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.handlers.ExitButtonEventsHandler
import com.brabevel.ui.map.handlers.InfoButtonEventsHandler
import com.brabevel.ui.map.handlers.LevelSelectorEventsHandler
import com.brabevel.ui.map.handlers.MapEventsHandler
import com.brabevel.ui.map.handlers.MapWidgetEventsHandler
import com.brabevel.ui.map.handlers.MarkMyCarButtonEventsHandler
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
import com.brabevel.ui.map.helpers.AnimUtils
import com.brabevel.ui.map.helpers.PTRHandler
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.helpers.extensions.animateFadeOutGone
import com.brabevel.ui.map.helpers.extensions.bleOffToastMessageModel
import com.brabevel.ui.map.helpers.extensions.gone
import com.brabevel.ui.map.helpers.extensions.preparingContentToastMessageModel
import com.brabevel.ui.map.helpers.extensions.setMargins
import com.brabevel.ui.map.helpers.extensions.setRoundedBackground
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import com.brabevel.ui.map.helpers.extensions.upToDateContentToastMessageModel
import com.brabevel.ui.map.helpers.extensions.updatingContentToastMessageModel
import com.brabevel.ui.map.helpers.extensions.visible
import com.brabevel.ui.map.managers.PTRCameraManager
import com.brabevel.ui.map.managers.PTRSiteDataProvider
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.maprefactor.model.LevelSelectorLayoutState
import com.brabevel.ui.map.maprefactor.model.LevelSelectorViewState
import com.brabevel.ui.map.maprefactor.model.LocationSourceType
import com.brabevel.ui.map.maprefactor.model.MapWidgetLayoutState
import com.brabevel.ui.map.maprefactor.model.MapWidgetState
import com.brabevel.ui.map.maprefactor.model.MarkMyCarDetailsViewLayoutState
import com.brabevel.ui.map.maprefactor.model.MarkMyCarViewState
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewState
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewLayoutState
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewState
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewLayoutState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewState
import com.brabevel.ui.map.maprefactor.viewmodel.InfoPageBuilder
import com.brabevel.ui.map.maprefactor.viewmodel.LevelSelectorViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.MapWidgetViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.MarkMyCarViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.PoiDetailsViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.RouteSummaryRefactoredViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.StaticWayfindingSetupViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.WayfindingViewModel
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.PTRTheme
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.ErrorEventsListener
import com.brabevel.ui.map.models.events_listeners.ExitButtonEventsListener
import com.brabevel.ui.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.ui.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.ui.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.ui.map.models.events_listeners.NavigationEventsListener
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener
import com.brabevel.ui.map.models.events_listeners.SearchEventsListener
import com.brabevel.ui.map.models.events_listeners.StaticWayfindingSetupEventsListener
import com.brabevel.ui.map.models.events_listeners.ToastMessageEventsListener
import com.brabevel.ui.map.models.events_listeners.TrackingModeEventsListener
import com.brabevel.ui.map.models.imageId
import com.brabevel.ui.map.models.messageId
import com.brabevel.ui.map.models.titleId
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.viewmodels.route.RouteSummaryViewModel
import com.brabevel.ui.map.views.bluedot_overlay.BlueDotOverlayView
import com.brabevel.ui.map.views.helper_views.PTRDialog
import com.brabevel.ui.map.views.helper_views.PTRDialog.PtrDialogButtonModel
import com.brabevel.ui.map.views.helper_views.PTRDialog.PtrDialogModel
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.info.FullScreenWebViewDialog
import com.brabevel.ui.map.views.notificationDialog.DialogRequest
import com.brabevel.ui.map.views.notificationDialog.MapWidgetNotificationDialogManager
import com.brabevel.ui.map.views.onboarding.OnBoardingDialog
import com.brabevel.ui.map.views.poi.PoiDetailsView
import com.brabevel.ui.map.views.search.SearchFragment
import com.brabevel.ui.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.ui.map.views.wayfinding.MarkMyCarBottomSheet
import com.brabevel.ui.map.views.wayfinding.MarkMyCarDetailsEventCallback
import com.brabevel.ui.map.views.welcome_dialog.PTRWelcomeDialog
import com.brabevel.ui.map.workers.LocationWorker
import com.brabevel.ui.map.workers.MapDataWorker
import com.brabevel.ui.map.workers.MapEventsWorker
import com.brabevel.ui.map.workers.TrackingModeWorker
import com.brabevel.ui.map.workers.WayfindingWorker
import com.brabevel.ui.util.extensions.setAsBluetoothError
import com.brabevel.ui.util.extensions.setAsShowApiError
import com.brabevel.ui.util.extensions.selectedImageName
import com.brabevel.ui.util.extensions.toPTRDialogModel
import com.brabevel.ui.util.extensions.zoomLevelForBuilding
import com.brabevel.ui.util.isRtl
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.common.api.ResolvableApiException
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.maplibre.android.geometry.LatLng

/**
 * This class is a view controller for the map widget.
 */
class PTRMapWidgetFragment : PTRFragment() {
    /**
     * Created in setupComponentsAndHandlers only when search is enabled and cleared in
     * onDestroyView, so every use goes through a null-safe call; with search disabled those calls
     * simply do nothing.
     */
    internal var searchFragment: SearchFragment? = null

    internal val determiningLocationDialogId: String = "deeper_dive_loading_dialog"

    /**
     * True from the moment setRouteSession or setStaticRoute installs a route until endNavigation
     * or cancelRouteCalculation clears it. startNavigation and startStaticNavigation return early
     * while it is set, and endNavigation only advertises onNavigationEnded when it was true.
     */
    internal var isNavigating = false

    /**
     * Gate for work that needs the widget's components on screen: showWidgetComponentsOnShown
     * releases it with runPendingOperations and hideWidgetComponents closes it again through
     * isReady. The update*UiWithNewState methods, map alerts and mark-my-car dialogs queue here,
     * so state changes that arrive while the cloud view covers the map are applied once the
     * components return.
     */
    internal val componentsShownTaskHandler: PendingTasksHandler = PendingTasksHandler()

    /**
     * Released at the end of the map-ready block in setupComponentsAndHandlers, after the
     * coordinator exists. showSiteInternal, showLevelInternal, showBuildingInternal, the
     * onboarding dialogs, setLoading and zoomToLocation wait here, so none of them touch a map
     * fragment that is not set up yet.
     */
    val fragmentReadyTaskHandler = PendingTasksHandler()

    /**
     * Released when onboarding is finished or not needed: by startMapWidget, by the onboarding
     * builders when no permission is left to ask, and by the permission, location-resolution and
     * Bluetooth result callbacks. handleFailure, toasts, the info button and the mark-my-car flows
     * wait here, so they only run after onboarding.
     */
    internal val obReadyTaskHandler: PendingTasksHandler = PendingTasksHandler()

    /**
     * Each handler below is held through the PTRHandler delegate and starts as null;
     * setupComponentsAndHandlers creates them with the ?: pattern, so a handler kept from an
     * earlier setup is reused instead of duplicated. Many of them are set back to null in
     * onDestroyView.
     */
    internal var mapWidgetEventsHandler: MapWidgetEventsHandler? by PTRHandler(null)

    internal var searchEventsHandler: SearchEventsHandler? by PTRHandler(null)

    internal var poiDetailsEventsHandler: PoiDetailsEventsHandler? by PTRHandler(null)

    internal var markMyCarEventsHandler: MarkMyCarDetailsEventsHandler? by PTRHandler(null)

    internal var routeSummaryEventsHandler: RouteSummaryEventsHandler? by PTRHandler(null)

    internal var levelSelectorEventsHandler: LevelSelectorEventsHandler? by PTRHandler(null)

    internal var wayfindingEventsHandler: WayfindingEventsHandler? by PTRHandler(null)

    internal var routeEventsHandler: RouteEventsHandler? by PTRHandler(null)

    internal var mapEventsHandler: MapEventsHandler? by PTRHandler(null)

    internal var markMyCarButtonEventsHandler: MarkMyCarButtonEventsListener? by PTRHandler(null)

    internal var staticWayfindingSetupEventsHandler: StaticWayfindingSetupEventsHandler? by PTRHandler(null)

    internal var exitButtonEventsHandler: ExitButtonEventsHandler? by PTRHandler(null)

    internal var infoButtonEventsHandler: InfoButtonEventsListener? by PTRHandler(null)

    internal var positionUpdatesEventsHandler: PositionUpdatesEventsHandler? by PTRHandler(null)

    internal var trackingModeEventsHandler: TrackingModeEventsHandler? by PTRHandler(null)

    internal var toastMessageEventsHandler: ToastMessageEventsHandler? by PTRHandler(null)

    /**
     * Used to hop to the main thread with runOnUiThread and to a background thread with
     * runOnBackground; onDestroyView calls cancelJobs on it.
     */
    internal val executor = PointrExecutor(PTRMapWidgetFragment::class.java.toString())

    /**
     * setRouteSession and setStaticRoute queue on this gate before installing a route;
     * onDestroyView cancels its queued operations.
     */
    internal val mapDidEndLoadingTaskHandler = PendingTasksHandler()


    /**
     * Set by the newInstance factories before the fragment is committed, with a weak
     * back-reference from the map fragment, and nulled in onDestroyView. A fragment that the
     * system recreates goes through the no-argument constructor, so this stays null in that case.
     */
    var mapFragment: PTRMapFragment? = null

    /**
     * Only one start-failure dialog exists at a time: showPointrInitializationErrorDialog
     * dismisses the previous one before storing the new one, and the retry button dismisses it
     * before calling handlePointrCore again.
     */
    private var pointrInitializationErrorDialog: PTRDialog? = null

    /**
     * The params this instance passed to Pointr.with in tryStartPointr. checkPointrCore compares
     * it by identity with the companion's lastPtrParamsUsed to decide whether this instance still
     * owns the running core.
     */
    private var ptrParamsForWidgetInstance: PTRParams? = null

    var mapTrackingModeButton: PTRMapTrackingModeButton? = null

    private var blueDotOverlayView: BlueDotOverlayView? = null

    /**
     * The coroutine that polls for a position in markMyCarConfirmedAction. A new confirmation
     * cancels the previous poll first, and markMyCarDismissedAction and onDestroyView cancel and
     * clear it, so at most one poll runs.
     */
    internal var markCarPositionWaiterJob: Job? = null

    /**
     * Backing field for mapWidgetBinding: set in onCreateView and set to null in onDestroyView, so
     * outside that span every binding access yields null and the null-safe calls in this class do
     * nothing.
     */
    private var _mapWidgetBinding: FragmentMapWidgetBinding? = null


    /**
     * Assigned first thing in onCreate, before super.onCreate, from the widget_configuration
     * argument or a default PTRMapWidgetConfiguration; reading it before onCreate throws because
     * it is lateinit.
     */
    lateinit var widgetConfig: PTRMapWidgetConfiguration

    /**
     * Set in onCreate from the widget_action argument, defaulting to a site focus action with an
     * empty identifier. handlePointrCore replaces it with the deep link's action when the started
     * core carries a valid deep link, keeping the host's onComplete.
     */
    public lateinit var action: PTRMapWidgetAction

    /**
     * Deep-link Uri from the widget_deeplink_uri argument. When present, tryStartPointr builds the
     * core params from it and ignores widgetConfig.sdkParams.
     */
    var uri: Uri? = null

    /**
     * Built in setupCoordinator inside the map-ready block; until then every coordinator?. call in
     * this class is skipped without error.
     */
    internal var coordinator: MapWidgetCoordinator? = null

    internal var userSelectedSite: Site? = null

    internal var userSelectedBuilding: Building? = null

    internal var userSelectedLevel: Level? = null

    /**
     * Holds the map events handler while hideWidgetComponents detaches it;
     * showWidgetComponentsOnShown restores it from here before it would create a new one.
     */
    private var localMapEventsHandler: MapEventsHandler? = null

    /**
     * Single listener registry for the widget. advertise sends each operation to every registered
     * listener, and each call site casts the listener to the interface it targets, so a listener
     * only reacts to operations of interfaces it implements.
     */
    private val ptrAdvertiser = PTRAdvertiserImpl<PTRListener>()

    /**
     * Fetches sites, buildings, levels, POIs, categories, routes and route sessions for the show*
     * and navigation methods; cancelCurrentRouteCalculation is called on it whenever a route
     * request is abandoned, and onDestroyView calls its onDestroy.
     */
    internal var ptrSiteDataProvider = PTRSiteDataProvider()

    private var infoPageDialog: FullScreenWebViewDialog? = null

    /**
     * Set by cancelNavigation and cleared when a new navigation starts. Route callbacks and
     * setRouteSession/setStaticRoute check it, so a route that arrives after cancellation is
     * dropped instead of shown.
     */
    internal var isNavigationCancelled: Boolean = false

    /**
     * Only a change to true is logged. setUserSelections clears it whenever a site, building or
     * level is shown, and handleSelectFromMapShown sets it.
     */
    var userInteractionOccurred: Boolean = false
    set(value) {
        if (value) Plog.v("User interaction occurred")
        field = value
    }

    /**
     * Fragment-scoped view model for the overall layout state, read directly by
     * queueToastMessageModel. The activityViewModels below are shared with the host activity and
     * outlive this fragment; this one and routeSummaryRefactoredViewModel do not.
     */
    internal val mapWidgetViewModel: MapWidgetViewModel by viewModels()

    internal val poiDetailsViewModel: PoiDetailsViewModel by activityViewModels()

    internal val levelSelectorViewModel: LevelSelectorViewModel by activityViewModels()

    internal val wayfindingViewModel: WayfindingViewModel by activityViewModels()

    internal val routeSummaryRefactoredViewModel: RouteSummaryRefactoredViewModel by viewModels()

    internal val markMyCarViewModel: MarkMyCarViewModel by activityViewModels()

    internal val staticWayfindingSetupViewModel: StaticWayfindingSetupViewModel by activityViewModels()

    /**
     * Registered in handleOnResume once the components are shown and removed in handleOnStop. A
     * Bluetooth change re-evaluates the Bluetooth-off toast; a location-services change also
     * refreshes the tracking button, and re-runs the Bluetooth check because that check reads
     * location services too.
     */
    private val servicesStateListener = object : PermissionManager.Listener {
        override fun onBluetoothServiceStateUpdate(state: BluetoothServiceState) {
            checkBluetoothAvailability()
        }

        override fun onLocationServiceStateUpdate(isEnabled: Boolean) {
            mapTrackingModeButton?.triggerInitialState()
            checkBluetoothAvailability()
        }
    }

    /**
     * Added by setRouteSession and setStaticRoute when a route is installed and removed when
     * wayfinding ends or the view is destroyed, so location-services changes are only handled here
     * during wayfinding. No activity means the change is ignored; otherwise the activity is given
     * a callback that yields the tracking button.
     */
    private val locationServicesStateListenerForWayfinding = object : PermissionManager.Listener {
        override fun onLocationServiceStateUpdate(isEnabled: Boolean) {
            val activity = activity ?: return
            activity.ptrHandleLocationRequest { mapTrackingModeButton }
        }
    }

    /**
     * Result of the onboarding permission request. Onboarding is marked done first. With location
     * granted the permission toast is dismissed and the tracking worker may switch mode if a valid
     * position exists. If location permission is granted but services are off, the resolution flow
     * starts and the callback returns; if Bluetooth is permitted but off, enabling is requested
     * and it returns. Those two cases leave the gate to locationServiceRequest or
     * bluetoothEnableLauncher; otherwise obReadyTaskHandler is released here. Example: location
     * granted, services on, Bluetooth off, so the gate waits for bluetoothEnableLauncher.
     */
    private var permissionsRequests = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        pointr?.onboardingState = true
        if (pointr?.permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == true) {
            trackingModeEventsHandler?.locationPermissionRequiredToastMessageModel?.let { model ->
                dismissToastMessage(model)
            }
            mapFragment?.trackingModeWorker?.let { worker ->
                val curPos = pointr?.positioningManager?.currentCalculatedPosition
                if (curPos != null && curPos.isValid()) {
                    worker.switchModeWhenUserLocationIsAvailable(true)
                }
            }
        }
        // The key is present only when the notification permission was part of the request, which
        // necessaryPermissionList adds only on Android 13 and later; setting the flag keeps it out
        // of later requests.
        if (permissions.containsKey(Manifest.permission.POST_NOTIFICATIONS)) {
            pointr?.notificationPermissionAsked = true
        }
        if (pointr?.permissionManager?.isLocationServicesEnabled() == false &&
            pointr?.permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == true
        ) {
            requireActivity().ptrHandleLocationRequest { exception ->
                LocationResolutionHandler(this).invoke(exception as? ResolvableApiException)
            }
            return@registerForActivityResult
        }
        if (pointr?.permissionManager?.hasBluetoothPermission == true &&
            pointr?.permissionManager?.isBluetoothServicesEnabled() == false &&
            pointr?.permissionManager?.hasBluetoothConnectPermission == true
        ) {
            bluetoothEnableLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            return@registerForActivityResult
        }
        obReadyTaskHandler.runPendingOperations()
    }

    /**
     * Any answer, granted or not, records that the notification permission was asked, so
     * necessaryPermissionList and showWidgetComponentsOnShown do not request it again.
     */
    private val postNotificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        pointr?.notificationPermissionAsked = true
    }

    /**
     * The activity result is not consulted: the state of location services is read again, so
     * services switched on by any route count as approved.
     */
    internal val locationServiceRequest = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        activity?.let { safeActivity ->
            if (safeActivity.ptrIsLocationServicesEnabled()) onLocationServicesApproved()
            else onLocationServicesDenied()
        }
    }

    /**
     * Location services were switched on from the resolution dialog: the onboarding goes on with
     * the Bluetooth check, as when the settings needed no resolution.
     */
    private fun onLocationServicesApproved() {
        LocationResolutionHandler(this).invoke(null)
    }

    /**
     * The user left location services off: the tasks waiting for the onboarding still run.
     */
    private fun onLocationServicesDenied() {
        obReadyTaskHandler.runPendingOperations()
    }

    /**
     * Whatever the user chose in the enable-Bluetooth prompt, the onboarding gate is released;
     * Bluetooth being off is then reported by checkBluetoothAvailability's toast.
     */
    internal val bluetoothEnableLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        obReadyTaskHandler.runPendingOperations()
    }

    /**
     * Released at the end of startMapWidget; onViewCreated queues the view setup here, so it runs
     * only after the widget has started on a running core, whichever of view creation and core
     * start comes last.
     */
    internal val pointrRunningReadyTaskHandler = PendingTasksHandler()

    /**
     * Milliseconds the expanded level selector stays open before startAutoCollapseTimer collapses
     * it.
     */
    private val LEVEL_SELECTOR_AUTO_COLLAPSE_DELAY = 3000L

    private var levelSelectorViewAutoCollapseJob: Job? = null

    internal var lastDismissedDialogId: String? = null

    private var alwaysVisibleNoTrackingToastMessageModel: ToastMessageModel? = null

    /**
     * Shared slot for the live-directions and arrived-at-car dialogs: each one dismisses what is
     * here before replacing it, so only one of these is open; onDestroyView dismisses the last
     * one.
     */
    internal var dialog: PTRDialog? = null

    /**
     * Claimed with compareAndSet(false, true), so only one route calculation or route installation
     * proceeds at a time; each exit path, success or failure, sets it back to false.
     */
    internal var isCalculatingNavigation: AtomicBoolean = AtomicBoolean(false)

    /**
     * Display time for the tracking-mode and car-cleared toasts; showToastMessage fades a toast
     * out after its duration when that is above zero.
     */
    private val trackingToastDurationInMs: Long = 3000L

    /**
     * Shows the dialog with the given image once the fragment is ready; the image is set before
     * show so the dialog appears with it.
     */
    internal fun setImageViewAndShowDialog(
        ptrDialog: Dialog,
        imageView: ImageView,
        drawable: Drawable,
        lastDialogId: String,
    ) {
        fragmentReadyTaskHandler.handle {
            imageView.setImageDrawable(drawable)
            ptrDialog.show()
        }
    }

    /**
     * Resource-id variant: the drawable is resolved inside the ready gate, and if the context is
     * gone or the resource cannot be loaded nothing is shown. The drawable overload it calls
     * queues on the same gate again.
     */
    internal fun setImageViewAndShowDialog(
        ptrDialog: Dialog,
        imageView: ImageView,
        @DrawableRes imageResId: Int,
        lastDialogId: String,
    ) {
        fragmentReadyTaskHandler.handle {
            context?.let { context ->
                ContextCompat.getDrawable(context, imageResId)?.let { drawable ->
                    setImageViewAndShowDialog(ptrDialog, imageView, drawable, lastDialogId)
                }
            }
        }
    }

    /**
     * Builds the request on the main thread from the error's dialog type: Classic becomes an error
     * dialog, any other type a stepped warning. It is enqueued only while the host activity is at
     * least RESUMED; otherwise it is dropped, not deferred.
     */
    internal fun showErrorDialog(error: PTRUIError) {
        executor.runOnUiThread {
            val weakRef = WeakReference(this@PTRMapWidgetFragment)
            weakRef.get()?.context?.let {
                val request = if (error.dialogType == PTRUIDialogType.Classic) {
                    DialogRequest.ErrorDialog(error.toPTRDialogModel(it), false, it)
                } else {
                    DialogRequest.SteppedWarningDialog(error, it)
                }
                if (weakRef.get()?.activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
                    MapWidgetNotificationDialogManager.enqueue(request)
                }
            }
        }
    }


    /**
     * Registers the widget events handler at construction, before any lifecycle callback;
     * setupComponentsAndHandlers keeps this instance because it only creates one when the field is
     * null.
     */
    init {
        mapWidgetEventsHandler = MapWidgetEventsHandler(this)
    }

    /**
     * The analytics manager is registered as a listener only when it implements
     * SearchEventsListener; removeAnalyticsListeners undoes this with the same check.
     */
    internal fun addAnalyticsListeners() {
        val analyticsManager: AnalyticsManager? = pointr?.analyticsManager
        val listener = analyticsManager as? SearchEventsListener
        if (listener != null) {
            addListener(listener)
        }
    }

    /**
     * Left and right margins always follow the insets; the bottom margin and the top margins of
     * the wayfinding header, bottom views container and banner are set only in full-screen mode.
     * Example: insets (0, 48, 0, 96) in full screen give the root a bottom margin of 96 and those
     * three views a top margin of 48; outside full screen only left and right change.
     */
    private fun applyInsetsToView(v: View, insets: Insets) {
        val params = v.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = insets.left
        params.rightMargin = insets.right
        if (isFullScreen()) {
            params.bottomMargin = insets.bottom
        }
        v.layoutParams = params
        if (isFullScreen()) {
            // Assumes the binding exists; the callers are arrangeInsets and the inset listener it
            // installs on the binding's root.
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

    /**
     * Runs the cloud fade on the main thread, directly when already there; off the main thread
     * with no activity attached nothing happens.
     */
    internal fun arrangeCloudAnimation() {
        if (PointrExecutor.isUiThread()) {
            dismissCloudViewAnimated()
            return
        }
        activity?.runOnUiThread { dismissCloudViewAnimated() }
    }

    /**
     * Insets are applied whenever the config enables edge-to-edge; otherwise only when both checks
     * below pass, with no context counting as target 35. Example: target 34 on an SDK 35 device
     * logs and returns; target 35 on SDK 35 goes on.
     */
    private fun arrangeInsets() {
        if (!isEdgeToEdgeEnabled()) {
            // Edge to edge is enforced only when both the app target and the device are on SDK 35+
            val targetSdkVersion = context?.applicationContext?.applicationInfo?.targetSdkVersion ?: 35
            if (targetSdkVersion < 35 || Build.VERSION.SDK_INT < 35) {
                Plog.v("Edge to Edge is not enabled. No need to arrange insets")
                return
            }
        }
        // Applies the current insets right away, then installs a listener for later changes;
        // returning CONSUMED keeps child views from applying the same insets again, and
        // requestApplyInsets triggers a dispatch.
        val root = mapWidgetBinding!!.root
        ViewCompat.getRootWindowInsets(root)?.let {
            applyInsetsToView(root, mergedInsetsForOurUse(it))
        }
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, windowInsets ->
            applyInsetsToView(v, mergedInsetsForOurUse(windowInsets))
            WindowInsetsCompat.CONSUMED
        }
        ViewCompat.requestApplyInsets(root)
    }

    /**
     * The onboarding config's URL is used only when onboarding is explicitly enabled, a null flag
     * counting as not enabled; otherwise the remote UI configuration's URL, then a fixed default.
     */
    private val privacyPolicyLink: String
        get() = if (widgetConfig.isOnboardingEnabled == true) {
            widgetConfig.onBoardingConfiguration.privacyPolicyUrlString
        } else {
            userInterfaceConfiguration?.privacyPolicyUrl
                ?: "https://www.company.example/technology/privacy-and-security"
        }

    /**
     * Fetches a POI with its site and turns the outcome into success or a reported failure. Order
     * matters: no site gives NoSite at the Site stage, no POI gives NoPoi at the Poi stage, and an
     * error with both present still counts as NoPoi. The UI error wraps the fetch error's cause
     * when there is one, else a fixed fetch cause. Its retry only shows the site again with
     * onFailure; it does not repeat the POI fetch.
     */
    private fun getPoi(
        poiLocation: PTRMapWidgetPoiLocation,
        animationType: PTRMapAnimationType,
        onSuccess: (Poi) -> Unit,
        onFailure: (String?) -> Unit
    ) {

        val retryLambda = {
            showSite(
                poiLocation.siteId,
                animationType,
                onFailure
            )
        }

        ptrSiteDataProvider.getPoi(
            poiLocation.identifier,
            poiLocation.poiId
        ) { site: Site?, poi: Poi?, error: PTRBaseError? ->
            when {
                // The UI error is stored on the shared PTRError value itself before handleFailure
                // reports it, so its ptrUIError reflects the most recent failure of that kind.
                site == null -> {
                    // Wrap the cause of the fetch error, if any, in a retryable UI error.
                    handleFailure(PTRError.NoSite.apply {
                        this.ptrUIError = error?.let {
                            PTRUIError(it.cause).apply {
                                errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                                setAsShowApiError(SHOW_API_STAGES.Site, retryLambda)
                            }
                        } ?: PTRUIError(ErrorCause.CouldntFetchSite).apply {
                            errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                            setAsShowApiError(SHOW_API_STAGES.Site, retryLambda)
                        }
                    }, onFailure)
                }
                poi == null -> {
                    handleFailure(PTRError.NoPoi.apply {
                        this.ptrUIError = error?.let {
                            PTRUIError(it.cause).apply {
                                errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                                setAsShowApiError(SHOW_API_STAGES.Poi, retryLambda)
                            }
                        } ?: PTRUIError(ErrorCause.CouldntFetchPoi).apply {
                            errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                            setAsShowApiError(SHOW_API_STAGES.Poi, retryLambda)
                        }
                    }, onFailure)
                }
                error != null -> {
                    handleFailure(PTRError.NoPoi.apply {
                        this.ptrUIError = PTRUIError(error.cause).apply {
                            errorIntent = ErrorIntent.SHOW_WAYFINDING(null)
                            setAsShowApiError(SHOW_API_STAGES.Poi, retryLambda)
                        }
                    }, onFailure)
                }
                else -> {
                    // poi is smart-cast to non-null here because the poi == null branch is tested
                    // first.
                    onSuccess(poi)
                }
            }
        }
    }

    // region Location
    private fun focusOnCoordinateByExternalIdentifier(
        siteExternalIdentifier: String,
        buildingExternalIdentifier: String?,
        levelIndex: Int?,
        latitude: Double,
        longitude: Double,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = {}
    ) {
        // The strings are marked as external identifiers; with no building the level index is
        // ignored and focusOnCoordinate takes the site path.
        val siteId = PTRIdentifier(siteExternalIdentifier, true)
        val buildingId =
            buildingExternalIdentifier?.let { PTRIdentifier(buildingExternalIdentifier, true) }

        focusOnCoordinate(siteId, buildingId, levelIndex, latitude, longitude, animationType, onComplete)
    }

    /**
     * Focuses the map on a latitude and longitude: with both a building and a level index the
     * level is fetched, otherwise only the site. Each path shows the site first and then asks the
     * map fragment to focus, passing null or the focus error's message to onComplete. A fetch that
     * returns nothing or an error becomes a NoSite failure whose retry repeats this whole call
     * with the same arguments.
     */
    private fun focusOnCoordinate(
        siteId: PTRIdentifier,
        buildingId: PTRIdentifier?,
        levelIndex: Int?,
        latitude: Double,
        longitude: Double,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = {}
    ) {
        Plog.v("focusOnCoordinate with ${if (siteId.isExternal) "external" else "internal"} identifiers - site: ${siteId.identifier}, lat: $latitude, lng: $longitude")

        val retryLambda = { focusOnCoordinate(siteId, buildingId, levelIndex, latitude, longitude, animationType, onComplete) }

        var siteInternalIdentifier = siteId.identifier

        if (siteId.isExternal) {
            // External identifiers are reported as the zero UUID.
            siteInternalIdentifier = "00000000-0000-0000-0000-000000000000"
        }

        // Both parts are needed for the level path. Example: buildingId set but levelIndex null
        // falls to the site path, so the coordinate is focused at site scope.
        if (buildingId != null && levelIndex != null) {
            Plog.v("Focusing on level-specific coordinate")

            ptrSiteDataProvider.getLevel(
                siteId,
                buildingId,
                levelIndex
            ) { level: Level?, _, _, error: PTRBaseError? ->
                when {
                    // Even a level that cannot be found is reported as a NoSite failure, staged as
                    // Level with the same retry.
                    level == null -> {
                        Plog.v("Couldn't find level with site id: ${siteId.identifier}")
                        handleFailure(PTRError.NoSite.apply {
                            this.ptrUIError = error?.let {
                                PTRUIError(it.cause).apply {
                                    setAsShowApiError(SHOW_API_STAGES.Level, retryLambda)
                                }
                            } ?: PTRUIError(ErrorCause.CouldntFetchLevel).apply {
                                setAsShowApiError(SHOW_API_STAGES.Level, retryLambda)
                            }
                        }, onComplete)
                    }

                    error != null -> {
                        handleFailure(PTRError.NoSite.apply {
                            this.ptrUIError = PTRUIError(error.cause).apply {
                                setAsShowApiError(SHOW_API_STAGES.Level, retryLambda)
                            }
                        }, onComplete)
                    }

                    else -> {
                        // The site is shown before focusing so its tiles load; a site error is
                        // passed on without focusing. The focus uses the level fetched above.
                        showSite(siteId, animationType) { siteError ->
                            if (siteError != null) {
                                onComplete?.invoke(siteError)
                                return@showSite
                            }
                            mapFragment?.focusOnCoordinate(
                                level,
                                latitude,
                                longitude,
                                animationType
                            ) { focusError ->
                                onComplete?.invoke(focusError?.message)
                            }
                        }
                    }
                }
            }
        } else {
            Plog.v("Focusing on site-level coordinate")

            ptrSiteDataProvider.getSite(
                siteId
            ) { site: Site?, error: PTRBaseError? ->
                when {
                    site == null -> {
                        handleFailure(PTRError.NoSite.apply {
                            this.ptrUIError = error?.let {
                                PTRUIError(it.cause).apply {
                                    setAsShowApiError(SHOW_API_STAGES.Site, retryLambda)
                                }
                            } ?: PTRUIError(ErrorCause.CouldntFetchSite).apply {
                                setAsShowApiError(SHOW_API_STAGES.Site, retryLambda)
                            }
                        }, onComplete)
                    }

                    error != null -> {
                        handleFailure(PTRError.NoSite.apply {
                            this.ptrUIError = PTRUIError(error.cause).apply {
                                setAsShowApiError(SHOW_API_STAGES.Site, retryLambda)
                            }
                        }, onComplete)
                    }

                    else -> {
                        showSite(siteId, animationType) { siteError ->
                            if (siteError != null) {
                                onComplete?.invoke(siteError)
                                return@showSite
                            }
                            mapFragment?.focusOnCoordinate(
                                site,
                                latitude,
                                longitude,
                                animationType
                            ) { focusError ->
                                onComplete?.invoke(focusError?.message)
                            }
                        }
                    }
                }
            }
        }
    }

    // endregion Location

    // region state management
    private fun checkPointrCore() {
        // Runs from onDestroy. Dialogs are reset first. The core is stopped only when this
        // instance's params are the last ones used and a widget started the core rather than the
        // host. Example: widget A starts with params P1, widget B later with P2, so
        // lastPtrParamsUsed is P2; destroying A finds P1 !== P2 and leaves B's core running. After
        // stop, any state other than OFF is only logged.
        MapWidgetNotificationDialogManager.resetAllDialogs()
        if (ptrParamsForWidgetInstance !== lastPtrParamsUsed) {
            Plog.i("PTRParams were changed, not stopping Pointr core.")
            return
        }

        PTRCameraManager.stop()
        if (isPointrCoreStartedInternally) {
            Plog.v("Pointr core is started internally, stopping it now.")
            pointr?.stop()

            val updatedState = pointr?.state
            if (updatedState != Pointr.State.OFF) {
                Plog.w("Pointr core is not stopped properly, you may need to call Pointr.stop() explicitly.")
            }
        } else {
            Plog.v("Pointr core is not started internally, no need to stop it.")
        }
    }

    // endregion state management

    // region view management
    internal fun dismissToastMessagesForStaticWayfinding() {
        // Dismisses queued toasts not allowed during static wayfinding, then the toast on screen
        // whatever its flag.
        toastMessageEventsHandler?.toastMessages?.forEach { model ->
            if (!model.availableDuringStaticWayfinding) {
                dismissToastMessage(model)
            }
        }
        toastMessageEventsHandler?.currentDisplayedToastMessage?.let { model ->
            dismissToastMessage(model)
        }
    }

    /**
     * Without the flyOver animation the cloud is hidden at once. With it, the cloud is reset to
     * fully opaque and fades over the fly-over duration converted from seconds to milliseconds,
     * for example 2 seconds giving 2000 ms; after the fade the view stays VISIBLE at alpha 0.
     */
    private fun dismissCloudViewAnimated() {
        mapWidgetBinding?.cloudView?.let { view ->
            if (widgetConfig.animationType != PTRMapAnimationType.flyOver) {
                view.visibility = View.GONE
                return
            }

            view.visibility = View.VISIBLE
            view.alpha = 1f

            view.animate()
                ?.alpha(0f)
                ?.setDuration(PTRMapFragment.flyOverAnimationDurationInSeconds.toLong() * 1000)
                ?.start()
        }
    }

    internal fun cancelAutoCollapseTimer() {
        levelSelectorViewAutoCollapseJob?.cancel()
        levelSelectorViewAutoCollapseJob = null
    }

    /**
     * Returns null when there is no last position or map, when the position lies on a level other
     * than the shown one, or when it falls outside the visible region; a position with no level is
     * accepted on any level. lastScreenPosition calls it on the main thread.
     */
    private fun calculateLastScreenPosition(): PointF? {
        lastCalculatedPosition?.let { calculatedPosition ->
            mapFragment?.mapLibreMap?.get()?.let { mapLibreMap ->
                val level = mapFragment?.level
                if (calculatedPosition.level != null && calculatedPosition.level != level) {
                    return null
                }

                val mapProjection = mapLibreMap.getProjection()
                if (!mapProjection.getVisibleRegion().latLngBounds.contains(
                        LatLng(
                            calculatedPosition.lat,
                            calculatedPosition.lon
                        )
                    )
                ) {
                    return null
                }

                return mapProjection.toScreenLocation(
                    LatLng(
                        calculatedPosition.lat,
                        calculatedPosition.lon
                    )
                )
            }
        }
        return null
    }

    // endregion view management

    // region marker
    private fun getLocationForCarAction(action: PTRMapWidgetMarkMyCarAction): PTRMapWidgetLocation? {
        // A stored car wins over the action's own location: with a valid level index it becomes a
        // level location, otherwise a site location, both with internal identifiers. Without a
        // stored car the action's level is used, else its site; if both are null, performAction
        // logs and stops.
        Pointr.getPointr()?.myCarFeature?.let { myCarFeature ->
            if (myCarFeature.position.levelIndex != PositioningTypes.INVALID_INTEGER) {
                return PTRMapWidgetLevelLocation(
                    PTRIdentifier(myCarFeature.position.siteIdentifier, false),
                    PTRIdentifier(myCarFeature.position.buildingIdentifier, false),
                    myCarFeature.position.levelIndex
                )
            }
            return PTRMapWidgetSiteLocation(
                PTRIdentifier(myCarFeature.position.siteIdentifier, false)
            )
        }

        return action.level ?: action.site
    }

    // endregion marker

    private val geofenceConfiguration: GeofencingConfiguration?
        get() {
            return Pointr.getPointr()?.configurationManager?.globalConfiguration?.geofencingConfiguration
        }

    private val shouldHideSearchFragment: Boolean
        get() {
            // Hide search view if navigating or any highlighted markers.

            if (isNavigating || (mapFragment?.highlightedFeatures?.isNotEmpty() == true)) {
                return true
            }
            return false
        }

    private val quickAccessTiltAngleInDegrees: Double get() {
        // Tilt used when focusing on a POI with the fly-over style; 45 degrees when the UI
        // configuration gives none.
        return userInterfaceConfiguration?.quickAccessTiltAngle?.toDouble() ?: 45.0
    }

    internal val obLogoUrl: String? get() {
        // Remote logo for the onboarding dialog; when it is null or blank and no top image is
        // configured, showGenericOnboarding uses the default icon instead.
        return userInterfaceConfiguration?.appLogoUrl
    }

    /**
     * Permissions still to ask for, rebuilt on every read. Fine location is added without
     * while-in-use location; on Android 12 and later both Bluetooth scan and connect are added if
     * either is not granted; on Android 13 and later notifications are added only when never
     * asked, geofence notifications are on and the permission is not granted. Without a permission
     * manager the list is empty. Example: Android 12, location and scan granted, connect not,
     * gives [BLUETOOTH_SCAN, BLUETOOTH_CONNECT]. An empty list lets onboarding finish without a
     * dialog.
     */
    private val necessaryPermissionList: List<String>
        get() {
            val permissionList: MutableList<String> = ArrayList()

            pointr?.permissionManager?.let {
                if (!it.hasLocationPermissionWhileInUse) {
                    permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!it.hasBluetoothPermission || !it.hasBluetoothConnectPermission) {
                        permissionList.add(Manifest.permission.BLUETOOTH_SCAN)
                        permissionList.add(Manifest.permission.BLUETOOTH_CONNECT)
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (pointr?.notificationPermissionAsked == false && isGeofenceNotificationsEnabled() && !it.hasNotificationPermission) {
                        permissionList.add(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }
            return permissionList
        }

    /**
     * Total seconds of map use from analytics, 0 without an analytics manager.
     */
    val totalMapUsageTime: Int
        get() = pointr?.analyticsManager?.getTotalMapUseTimeSeconds() ?: 0

    private val userInterfaceConfiguration: UserInterfaceConfiguration?
        get() = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration

    /**
     * Turns a UI error into a dialog or a static wayfinding setup. When positioning is disabled in
     * the configuration, only NAVIGATE errors with a destination do anything, opening the static
     * setup without a start point, and no dialog appears. Otherwise the cause decides the buttons,
     * two causes skip the dialog entirely, a NAVIGATE intent may add a step-by-step button, and
     * the error is enqueued as a classic or stepped dialog.
     */
    private fun handleError(error: PTRUIError) {
        if (isPositioningDisabled) {
            (error.errorIntent as? ErrorIntent.NAVIGATE)?.destination?.also { destination ->
                advertise { listener ->
                    (listener as? StaticWayfindingSetupEventsListener)?.onStaticWayfindingSetupShow(null, destination)
                }
            }
        } else {
            when (error.cause) {
                // The button re-checks the permission when tapped and opens the settings only if
                // it is still not granted; copy keeps the button's other fields, and a null button
                // stays null.
                ErrorCause.LocationPermissionsNotGranted -> {
                    // handle error and go to setting if the permission is not granted
                    error.primaryButtonModel =
                        error.primaryButtonModel?.copy(action = {
                            val permissionManager = Pointr.getPointr()?.permissionManager
                            if (permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == false) {
                                requireActivity().ptrOpenLocationSettings()
                            }
                        })
                }
                // Settings open only when while-in-use location is not granted and
                // hasLocationPermissionNotPrecise is true at tap time.
                ErrorCause.AccuracyAuthorizationNotGranted -> {
                    error.primaryButtonModel = error.primaryButtonModel?.copy(
                        action = {
                            val permissionManager = Pointr.getPointr()?.permissionManager
                            if (permissionManager?.hasLocationPermissionWhileInUse == false &&
                                permissionManager.hasLocationPermissionNotPrecise == true
                            ) {
                                requireActivity().ptrOpenLocationSettings()
                            }
                        }
                    )
                }
                // A plain dismiss close button is added, and the primary button asks the
                // permission manager to turn on location services.
                ErrorCause.LocationServicesNotEnabled -> {
                    error.closeButtonModel = PTRButtonModel(R.string.dismiss) {}

                    // ask the system to enable the location service
                    error.primaryButtonModel = error.primaryButtonModel?.copy(
                        action = {
                            val permissionManager = Pointr.getPointr()?.permissionManager
                            permissionManager?.requestLocationService(requireActivity())
                        }
                    )
                }
                // The request runs only on Android 12 and later with a permission manager; on
                // older releases the action does nothing.
                ErrorCause.BluetoothPermissionsNotGranted -> {
                    error.closeButtonModel = PTRButtonModel(R.string.dismiss) {}

                    error.primaryButtonModel = error.primaryButtonModel?.copy(
                        action = {
                            val permissionManager = Pointr.getPointr()?.permissionManager
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && permissionManager != null) {
                                permissionManager.requestBluetoothPermission(
                                    requireActivity(),
                                    PermissionManager.BLUETOOTH_SCAN_PERMISSION_REQUEST_CODE
                                )
                            }
                        }
                    )
                }
                ErrorCause.BluetoothNotEnabled -> {
                    error.closeButtonModel = PTRButtonModel(R.string.dismiss) {}

                    error.primaryButtonModel = error.primaryButtonModel?.copy(
                        action = {
                            Pointr.getPointr()?.permissionManager?.requestBluetoothService()
                        }
                    )
                }

                // No dialog: with a destination the static wayfinding setup opens without a start
                // point, and without one only a warning is logged.
                ErrorCause.WayFindingOnlyWorksOnSite -> {
                    val destination = (error.errorIntent as? ErrorIntent.NAVIGATE)?.destination
                    if (destination != null) {
                        advertise { listener ->
                            (listener as? StaticWayfindingSetupEventsListener)?.also {
                                Plog.v("calling onReadyToCalculateRouteShow with null starting point and destination: $destination")
                                it.onStaticWayfindingSetupShow(null, destination)
                            }
                        }
                    } else {
                        Plog.w("No destination for error: $error")
                    }

                    return
                }
                // The site's wayfinding mode defaults to 1 when its configuration is absent. Mode
                // 1 shows nothing at all, any other mode opens the static setup. Example: mode 2
                // for the destination's site opens the setup; in both cases the return below means
                // no error dialog.
                ErrorCause.NoIndoorPosition -> {
                    val destination =
                        (error.errorIntent as? ErrorIntent.NAVIGATE)?.destination
                    if (destination != null) {
                        val wayfindingMode =
                            Pointr.getPointr()?.configurationManager?.getSiteConfiguration(
                                destination.position.siteIdentifier
                            )?.wayfindingConfiguration?.wayfindingMode ?: 1
                        // Show the static wayfinding setup only for wayfinding modes other than 1
                        if (wayfindingMode != 1) {
                            advertise { listener ->
                                (listener as? StaticWayfindingSetupEventsListener)?.also {
                                    Plog.v("calling onReadyToCalculateRouteShow with null starting point and destination: $destination")
                                    it.onStaticWayfindingSetupShow(null, destination)
                                }
                            }
                        }
                    } else {
                        Plog.w("No destination for error: $error")
                    }
                    return
                }
                else -> {
                    Plog.v("No action needed for error cause: ${error.cause.name}")
                }
            }

            // Navigation errors get a step-by-step secondary button unless the cause is
            // CouldntCalculateRoute.
            if (error.errorIntent is ErrorIntent.NAVIGATE) {
                Plog.v("error intent is: NAVIGATE, setting secondary button action to continue with step by step directions")
                val destination = (error.errorIntent as? ErrorIntent.NAVIGATE)?.destination
                if (destination != null) {
                    if (error.cause != ErrorCause.CouldntCalculateRoute) {
                        // Step-by-step directions are the static wayfinding setup to the
                        // destination, with no start point.
                        error.secondaryButtonModel =
                            PTRButtonModel(R.string.continue_with_step_by_step_direcitions) {
                                advertise { listener ->
                                    (listener as? StaticWayfindingSetupEventsListener)?.onStaticWayfindingSetupShow(null, destination)
                                }
                            }
                    }
                } else {
                    // Without a destination the dialog is still shown, without the secondary
                    // button, and the return keeps it from being enqueued a second time below.
                    Plog.e("destination is null in error intent, cannot proceed")
                    if (error.dialogType == PTRUIDialogType.Classic) {
                        Plog.v("Showing classic error dialog for error: $error")
                        MapWidgetNotificationDialogManager.enqueue(
                            DialogRequest.ErrorDialog(
                                error.toPTRDialogModel(requireContext()),
                                false,
                                requireContext()
                            )
                        )
                    } else {
                        Plog.v("Showing stepped warning dialog for error: $error")
                        MapWidgetNotificationDialogManager.enqueue(
                            DialogRequest.SteppedWarningDialog(error, requireContext())
                        )
                    }
                    return
                }
            }
            // requireContext throws when the fragment is detached, so this path assumes it is
            // attached.
            if (error.dialogType == PTRUIDialogType.Classic) {
                Plog.v("Showing classic error dialog for error: $error")
                MapWidgetNotificationDialogManager.enqueue(
                    DialogRequest.ErrorDialog(
                        error.toPTRDialogModel(requireContext()),
                        false,
                        requireContext()
                    )
                )
            } else {
                Plog.v("Showing stepped warning dialog for error: $error")
                MapWidgetNotificationDialogManager.enqueue(
                    DialogRequest.SteppedWarningDialog(error, requireContext())
                )
            }
        }
    }

    /**
     * Checks Bluetooth usability and, when it fails, advertises a NoBluetooth error to error
     * listeners. Both permissions plus the service on returns silently; permissions granted but
     * service off gives BluetoothNotEnabled; any permission not granted gives
     * BluetoothPermissionsNotGranted. The button re-checks at tap time: with both permissions it
     * requests the service only if still off, otherwise it opens the settings page through
     * ptrOpenLocationSettings.
     */
    fun handleBluetoothStateAction() {
        val bluetoothPermission =
            pointr?.permissionManager?.hasBluetoothPermission == true

        val bluetoothConnectPermission =
            pointr?.permissionManager?.hasBluetoothConnectPermission == true

        val services = pointr?.permissionManager?.isBluetoothServicesEnabled() == true

        val error = when {
            bluetoothPermission && bluetoothConnectPermission ->
                if (services) {
                    // This return leaves the whole function, so nothing is advertised when
                    // Bluetooth is usable.
                    return
                } else {
                    PTRUIError(ErrorCause.BluetoothNotEnabled)
                }
            else -> PTRUIError(ErrorCause.BluetoothPermissionsNotGranted)
        }.also {
            it.errorIntent = ErrorIntent.SHOW_SITE
            // Request the bluetooth service when both permissions are granted, otherwise open the settings page
            it.setAsBluetoothError {
                if (pointr?.permissionManager?.hasBluetoothPermission == true &&
                    pointr?.permissionManager?.hasBluetoothConnectPermission == true
                ) {
                    if (pointr?.permissionManager?.isBluetoothServicesEnabled() != true) {
                        pointr?.permissionManager?.requestBluetoothService()
                    }
                } else {
                    requireActivity().ptrOpenLocationSettings()
                }
            }

            // The UI error is attached to the shared NoBluetooth value before listeners receive
            // it.
            val unexpectedError = PTRError.NoBluetooth
            unexpectedError.ptrUIError = it

            advertise { listener ->
                (listener as? ErrorEventsListener)?.onError(unexpectedError)
            }
        }
    }

    /**
     * Once onboarding is done, tells the error listeners and hands the error's UI error to
     * onComplete.
     */
    fun handleFailure(error: PTRError, onComplete: ((PTRBaseError?) -> Unit)?) {
        // Queued on obReadyTaskHandler, so nothing is reported until onboarding is done; listeners
        // hear of the error before onComplete receives its UI error.
        Plog.v("Waiting for ob to finish before handling failure.")
        obReadyTaskHandler.handle {
            advertise { listener ->
                (listener as? ErrorEventsListener)?.onError(error)
            }
            onComplete?.invoke(error.ptrUIError)
        }
    }

    /**
     * As above, for completions that take a message: they get the UI error message, or the
     * analytics description when there is none.
     */
    @JvmName("handleFailureWithMessage")
    fun handleFailure(error: PTRError, onComplete: ((String?) -> Unit)?) {
        // @JvmName is needed because both overloads take a nullable function type of one argument
        // and would otherwise clash on the JVM; this one delegates and reads the message from
        // error, ignoring the argument it is given.
        handleFailure(error) { _: PTRBaseError? ->
            onComplete?.invoke(error.ptrUIError?.message ?: error.analyticsDescription)
        }
    }

    /**
     * Runs on the main thread, re-posting itself with the same arguments otherwise. Records a
     * Retrieved mark-my-car analytics event for the stored car, hides the placement pin and shows
     * the selected-car view.
     */
    internal fun handleMMCSelectState(
        mapWidgetBinding: FragmentMapWidgetBinding,
        markMyCarSheet: MarkMyCarBottomSheet
    ) {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                handleMMCSelectState(mapWidgetBinding, markMyCarSheet)
            }
            return
        }
        Pointr.getPointr()?.analyticsManager?.addMarkMyCarEvent(
            PTRAnalyticsEventMarkMyCarActionStatus.Retrieved, Pointr.getPointr()?.myCarFeature
        )
        mapWidgetBinding.carPinView.gone()
        markMyCarSheet.setSelectedView()
        markMyCarSheet.showLayer()
    }

    /**
     * Shows the placement pin and hides the car layer while the sheet switches to its marking
     * view.
     */
    internal fun handleMMCEditState(
        mapWidgetBinding: FragmentMapWidgetBinding,
        markMyCarSheet: MarkMyCarBottomSheet
    ) {
        mapWidgetBinding.carPinView.visible()
        markMyCarSheet.hideLayer()
        markMyCarSheet.setMarkingView(true)
    }

    /**
     * On the main thread, a user far from the chosen spot must confirm first: confirming saves,
     * going back tells the coordinator. Otherwise the position is saved at once.
     */
    internal fun handleMMCSaveRequested(
        markMyCarSheet: MarkMyCarBottomSheet,
        mapWidgetBinding: FragmentMapWidgetBinding,
        newState: MarkMyCarViewState
    ) {
        executor.runOnUiThread {
            if (markMyCarSheet.isUserPositionFarAwayFromCarLocation()) {
                showCarPositionFarFromUserPositionDialog(
                    action = {
                        saveMarkCarPosition(markMyCarSheet, mapWidgetBinding, newState)
                    },
                    dismissAction = {
                        coordinator?.onCarAwayDialogGoBack()
                    }
                )
                return@runOnUiThread
            }
            saveMarkCarPosition(markMyCarSheet, mapWidgetBinding, newState)
        }
    }

    /**
     * Map features are removed only when a car is stored; then the stored car is cleared and a
     * toast with a red warning icon announces it for trackingToastDurationInMs at priority 50. The
     * car layer is hidden and the coordinator told the sheet closed with no car.
     */
    internal fun handleMMCCleared(
        markMyCarSheet: MarkMyCarBottomSheet,
        mapWidgetBinding: FragmentMapWidgetBinding
    ) {
        Pointr.getPointr()?.myCarFeature?.let {
            mapFragment?.removeCarFeatures()
        }
        Pointr.getPointr()?.myCarFeature = null
        mapWidgetBinding.carPinView.gone()
        queueToastMessageModel(
            ToastMessageModel(
                type = "TOAST_MESSAGE_TYPE_MARK_MY_CAR_CLEARED_MODE",
                text = resources.getString(R.string.my_car_location_cleared_str),
                drawable = context?.let { context ->
                    val errorIcon =
                        ContextCompat.getDrawable(context, R.drawable.alert_triangle)
                    errorIcon?.setTint(
                        ContextCompat.getColor(
                            context,
                            R.color.danger_red
                        )
                    )
                    errorIcon
                },
                textColor = theme.foregroundColor.v600,
                duration = trackingToastDurationInMs,
                priority = 50,
                onDismiss = {}
            )
        )
        markMyCarSheet.hideLayer()
        coordinator?.onCloseMarkMyCar(null)
    }

    /**
     * Hides the sheet without its dismiss event and tells the coordinator directly; the pin goes
     * and the car layer returns.
     */
    internal fun handleMMCHidden(
        markMyCarSheet: MarkMyCarBottomSheet,
        mapWidgetBinding: FragmentMapWidgetBinding
    ) {
        markMyCarSheet.hide(withDismissEvent = false)
        mapWidgetBinding.carPinView.gone()
        markMyCarSheet.showLayer()
        coordinator?.onMarkMyCarSheetDismissed()
    }

    /**
     * Requires a PoiDetails layout state; the unchecked cast throws otherwise. A map-click origin
     * clears the search layout stack; search, wayfinding and an open route summary are put away,
     * listeners show the details, and the camera moves: flyOver uses the tilted building focus,
     * anything else a standard focus with zero padding that zooms in only when zoomed out past the
     * default.
     */
    internal fun handleMapWidgetPoiDetailsState(currentLayoutState: MapWidgetLayoutState) {
        val poiDetailsState = currentLayoutState as MapWidgetLayoutState.PoiDetails
        Plog.v("MapWidget changed to poi details state")
        val poiDetailsModel = poiDetailsState.poiDetailsModel
        if (poiDetailsState.origin == PTRPoiEventOrigin.MapClick) {
            searchFragment?.clearSearchLayoutStack()
        }
        searchFragment?.hide()
        mapWidgetBinding?.poiDetailsView?.setLoading(false)
        mapWidgetBinding?.wayfindingView?.hide()
        if (mapWidgetBinding?.routeSummaryView?.isBottomSheetVisible() == true) {
            mapWidgetBinding?.routeSummaryView?.collapse()
        }
        val origin = poiDetailsState.origin
        val focusType = poiDetailsState.animationType
        mapFragment?.trackingModeWorker?.handlePoiHighlighted()
        val binding = mapWidgetBinding ?: run {
            Plog.e(
                ErrorCategory.InternalError, ErrorCause.MapViewBindingNull
            )
            return
        }

        advertise { listener ->
            (listener as? PoiDetailsEventsListener)?.setModelAndShowWithOrigin(
                binding.poiDetailsView,
                poiDetailsModel,
                origin = origin,
            )
        }

        when (focusType) {
            PTRMapAnimationType.flyOver -> {
                Plog.v("Focusing map on poi: ${poiDetailsModel.poi} with tilted map")
                focusMapOnPoiWithTiltedMap(poiDetailsModel.poi)
            }

            else -> {
                Plog.v("Focusing map on poi with standard animation")
                focusMapOnPoi(
                    poiDetailsModel = poiDetailsModel,
                    zoomToDefault = true,
                    padding = doubleArrayOf(0.0, 0.0, 0.0, 0.0)
                )
            }
        }

        Plog.v("Showing poi details view for poi: ${poiDetailsModel.poi.name} with origin: $origin")
    }

    /**
     * Shows the state's POI details and clears their loading.
     */
    internal fun handlePoiDetailsBaseState(poiDetailsState: PoiDetailsViewState, mapWidgetBinding: FragmentMapWidgetBinding) {
        poiDetailsState.poiDetailsModel?.let { model ->
            bindPoiDetailsView(mapWidgetBinding, this, model, poiDetailsState.origin)
        }
        advertise(PoiDetailsBaseStateAction(mapWidgetBinding))
    }

    internal fun handlePoiDetailsHiddenState(mapWidgetBinding: FragmentMapWidgetBinding) {
        mapWidgetBinding.poiDetailsView.hide()
        advertise(PoiDetailsHiddenStateAction(mapWidgetBinding))
    }

    /**
     * The details show loading while the route to the POI is calculated; the result goes to the
     * POI details listeners.
     */
    internal fun handlePoiDetailsLoadingState(poiDetailsState: PoiDetailsViewState, mapWidgetBinding: FragmentMapWidgetBinding) {
        // Loading is advertised even when the state has no POI, in which case no route is
        // requested; the last callback argument, false here, separates this plain route load from
        // the navigating one.
        advertise(PoiDetailsLoadingStateAction(mapWidgetBinding))
        val poi = poiDetailsState.poiDetailsModel?.poi ?: return
        ptrSiteDataProvider.getRoute(poi, onComplete = PoiDetailsLoadingRouteCallback(this, poi, false))
    }

    /**
     * As the loading state, for a route that starts the navigation.
     */
    internal fun handlePoiDetailsNavigatingState(poiDetailsState: PoiDetailsViewState, mapWidgetBinding: FragmentMapWidgetBinding) {
        // Same shape as the loading state, with true passed to the route callback.
        advertise(PoiDetailsNavigatingStateAction(mapWidgetBinding))
        val poi = poiDetailsState.poiDetailsModel?.poi ?: return
        ptrSiteDataProvider.getRoute(poi, onComplete = PoiDetailsNavigatingRouteCallback(this, poi, true))
    }

    /**
     * Calculates the route to the marked car; the result goes to the mark-my-car listeners.
     */
    internal fun handleMarkMyCarNavigation(newState: MarkMyCarViewState) {
        // The car in the new state wins over the stored car; with neither, only an error is
        // logged.
        val carFeature = newState.feature ?: pointr?.myCarFeature ?: run {
            Plog.e("No marked car to navigate to")
            return
        }
        ptrSiteDataProvider.getRoute(carFeature, onComplete = MarkMyCarRouteCallback(this, carFeature))
    }

    internal fun handleMapWidgetStaticWayfindingState(currentLayoutState: MapWidgetLayoutState) {
        // Other states are ignored with a log, so a call arriving after the layout changed does
        // nothing.
        val currentState = currentLayoutState as? MapWidgetLayoutState.StaticWayfinding
        if (currentState == null) {
            Plog.v("Could not start wayfinding, current state is not Wayfinding")
            return
        }

        startStaticNavigation(currentState.from, currentState.destination)
    }

    /**
     * A null route means static wayfinding could not start: the coordinator is told it was
     * dismissed and both navigation flags are cleared. Otherwise source and destination features
     * get their marker images on the main thread, and isCalculatingNavigation is set back to false
     * before setStaticRoute, which must claim that flag again with compareAndSet.
     */
    internal fun handleMapWidgetStaticWayfindingWithRouteState(route: Route?) {
        if (route == null) {
            coordinator?.onWayfindingDismissed()
            isCalculatingNavigation.set(false)
            isNavigating = false
            return
        }
        executor.runOnUiThread {
            val termination = route.destination
            val destinationFeature = if (termination is PTRFeature) termination else null
            val source = route.source
            val sourceFeature = if (source is PTRFeature) source else null
            if (destinationFeature != null) {
                mapFragment?.apply {
                    // Image names pick the marker styles: the destination uses the selected image,
                    // the source the static-source image.
                    destinationFeature.selectedImageName = "image_selected_ptr"
                    highlightFeature(feature = destinationFeature)
                }
            }

            if (sourceFeature != null) {
                mapFragment?.apply {
                    sourceFeature.selectedImageName = "image_static_source_ptr"
                    highlightFeature(feature = sourceFeature)
                }
            }
        }

        mapFragment?.hideQuickAccessPois()
        isCalculatingNavigation.set(false)
        isNavigationCancelled = false
        searchFragment?.hide()

        setStaticRoute(route = route)
    }

    /**
     * Wayfinding along a route that is already calculated: the route session is started from it
     * and set as for a newly calculated one.
     */
    internal fun handleMapWidgetWayfindingWithRouteState(route: Route, initiator: WayfindingRouteInitiator) {
        // Clearing the cancel flag first lets setRouteSession accept this session. Without a
        // session from the wayfinding manager the coordinator reverts the wayfinding state.
        isNavigationCancelled = false
        val routeSession = pointr?.wayfindingManager?.startRouteSession(route, initiator)
        if (routeSession == null) {
            Plog.e("Unable to start a route session from the route")
            coordinator?.onWayfindingDismissed()
            return
        }
        executor.runOnUiThread {
            mapFragment?.hideQuickAccessPois()
            searchFragment?.hide()
            setRouteSession(routeSession)
        }
    }

    internal fun handleMapWidgetWayfindingState(
        currentLayoutState: MapWidgetLayoutState,
    ) {
        // A state without a destination cannot navigate and is reverted through the coordinator.
        val currentState = currentLayoutState as? MapWidgetLayoutState.Wayfinding
        if (currentState == null) {
            Plog.v("Could not start wayfinding, current state is not Wayfinding")
            return
        }
        val destination = currentState.destination
        if (destination != null) {
            startNavigation(destination)
        } else {
            Plog.e("The current state does not have a feature to navigate to, will revert to previous state")
            coordinator?.onWayfindingDismissed()
        }
    }

    /**
     * Returns the widget to browsing: navigation and route calculation are cancelled, the tracking
     * button follows the config, highlights are cleared and the route summary collapsed. Coming
     * from Base or Info the search view is shown fresh; from anything else it returns to its last
     * active state. The level selector is shown again, and POI details are hidden when they were
     * the previous state.
     */
    internal fun handleMapWidgetBaseState(
        newState: MapWidgetState
    ) {
        cancelNavigation()
        cancelRouteCalculation()
        mapWidgetBinding?.mapTrackingModeChangeView?.apply {
            visibility =
                if (widgetConfig.isMapTrackingModeButtonEnabled) View.VISIBLE else View.GONE
        }

        mapFragment?.unhighlightAllFeatures()
        mapWidgetBinding?.routeSummaryView?.collapse()
        Plog.v("Previous map widget state: ${newState.previousLayoutState?.javaClass?.simpleName}")
        if (newState.previousLayoutState == MapWidgetLayoutState.Base || newState.previousLayoutState == MapWidgetLayoutState.Info) {
            searchFragment?.show()
        } else {
            searchFragment?.redirectToLastActiveState(false)
        }

        if (!widgetConfig.isSearchEnabled) {
            setComponentContainerBottomMargin(0)
        }

        coordinator?.onLevelSelectorVisibilityChanged(true)

        if (newState.previousLayoutState is MapWidgetLayoutState.PoiDetails) {
            mapWidgetBinding?.poiDetailsView?.hide()
        }
    }

    /**
     * Starts the widget when the core is already running. Otherwise it needs sdkParams or a Uri:
     * with neither it shows a start error, with either it starts the core. A failed state maps to
     * an error code for invalid deep link, validation, registration and no internet, and to none
     * for the rest. On RUNNING the core is marked as started by a widget, a valid deep link may
     * set locale, action, joystick and accessibility, and startMapWidget is posted to the main
     * looper so it runs on the main thread.
     */
    private fun handlePointrCore() {
        if (pointr?.state == Pointr.State.RUNNING) {
            Plog.v("Pointr state is: ${pointr?.state}, starting map widget")
            startMapWidget()
        } else {
            Plog.v("Pointr is not running, current state: ${pointr?.state}")
            if (widgetConfig.sdkParams == null && uri == null) {
                Plog.e("Configuration sdkParams and uri are null, cannot start Pointr")
                showStartError(Pointr.State.MISSING_BASE_URL_OR_CLIENT_IDENTIFIER)
            } else {
                Plog.v("Pointr SDK is not running, trying to start")
                tryStartPointr { startPointrState ->
                    if (startPointrState != Pointr.State.RUNNING) {
                        Plog.e("Pointr failed to start with state: $startPointrState on try Start Pointr")
                        var errorCode: String? = null
                        when (startPointrState) {
                            Pointr.State.FAILED_INVALID_DEEPLINK_URL -> errorCode = ErrorCause.DeepLinkInvalidToken.getErrorCode(ErrorIntent.PERFORM_QR_CODE_OPERATIONS)
                            Pointr.State.FAILED_VALIDATION -> errorCode = ErrorCause.ValidationFailed.getErrorCode(null)
                            Pointr.State.FAILED_REGISTRATION -> errorCode = ErrorCause.RegistrationFailed.getErrorCode(null)
                            Pointr.State.NO_INTERNET -> errorCode = ErrorCause.NoInternet.getErrorCode(null)
                            else -> {}
                        }
                        showStartError(startPointrState, errorCode)
                    } else {
                        PTRMapWidgetFragment.isPointrCoreStartedInternally = true
                        pointr?.getDeepLink()?.let { deepLink ->
                            if (deepLink.isValid) {
                                Plog.v("Valid deep link found: $deepLink")
                                // set the locale if deeplink returns a language
                                if (deepLink.language.isNotBlank()) {
                                    Locale(deepLink.language).let {
                                        Plog.v("Setting deep link locale: $it")
                                        activity?.let { fragmentHostActivity ->
                                            pointr?.userManager?.setPreferredLocale(
                                                fragmentHostActivity, it, true
                                            )
                                        }
                                    }
                                } else {
                                    // in case the language is not set via deeplink, fall back
                                    // into previously set preferred locale
                                    pointr?.userManager?.preferredLocale.let { fallbackLocale ->
                                        Plog.v("Language is not set via deeplink. Reset to preferred locale: $fallbackLocale")
                                        // The plain let above passes a null locale through, so
                                        // this check decides between re-applying it and logging
                                        // that none is set.
                                        if(fallbackLocale != null) {
                                            activity?.let { fragmentHostActivity ->
                                                pointr?.userManager?.let { userManagerWrapper ->
                                                    userManagerWrapper.setPreferredLocale(
                                                        fragmentHostActivity, fallbackLocale, true
                                                    )
                                                }
                                            } ?: let {
                                                Plog.w("No activity found to set the locale")
                                            }
                                        } else {
                                            Plog.w("No locale has been set")
                                        }
                                    }
                                }
                                when (val actionWithResult = deepLink.getActionWithResult()) {
                                    is PTRResult.Success -> {
                                        actionWithResult.value.let { uriAction ->
                                            Plog.v("Deep link action: $uriAction")
                                            // The host's completion is copied onto the deep-link
                                            // action so it still fires after the replacement.
                                            uriAction.onComplete = action.onComplete
                                            Plog.v("Setting map widget action to deep link action: $uriAction")
                                            action = uriAction
                                        }

                                        // set joystick and route mode accordingly
                                        widgetConfig.isJoystickEnabled =
                                            deepLink.isJoystickEnabled || widgetConfig.isJoystickEnabled
                                        // The joystick flag above is OR-ed, so a deep link can
                                        // turn it on but not off; the wayfinding mode instead
                                        // follows the deep link both ways, so accessibility off
                                        // selects NORMAL even over an earlier ACCESSIBLE.
                                        pointr?.wayfindingManager?.currentMode =
                                            if (deepLink.isAccessibilityOn) WayfindingMode.ACCESSIBLE
                                            else WayfindingMode.NORMAL
                                    }

                                    is PTRResult.Failure -> {
                                        val errorCause = actionWithResult.error
                                        Plog.e(
                                            "Deep link validation failed - Code: ${errorCause.code}, " +
                                                    "Cause: ${errorCause.cause.name}, " +
                                                    "Message: ${errorCause.message}"
                                        )
                                        // The core is stopped and the incompatible-QR error shown
                                        // without a retry button; the return skips startMapWidget.
                                        pointr?.stop()
                                        showStartError(
                                            Pointr.State.FAILED_INVALID_DEEPLINK_URL,
                                            errorCause.cause.getErrorCode(
                                                ErrorIntent.PERFORM_QR_CODE_OPERATIONS
                                            ))
                                        return@tryStartPointr
                                    }
                                }
                            }
                        }

                        Handler(Looper.getMainLooper()).post {
                            startMapWidget()
                        }
                    }
                }
            }
        }
    }

    private fun handleRateExperience() {
        if (!shouldShowRateDialog()) return
        startRateExperienceCountDown()
    }

    /**
     * Hides the start pin, the select-from-map sheet and the setup panel, cancels any route
     * calculation in progress and shows the setup view with its loading cleared.
     */
    fun handleReadyToCalculateRouteState(newState: StaticWayfindingSetupViewState, isDestinationSame: Boolean) {
        mapWidgetBinding?.startingPointPinView?.gone()
        ptrSiteDataProvider.cancelCurrentRouteCalculation()
        mapWidgetBinding?.selectFromMapSheet?.hide()
        mapWidgetBinding?.routeSetupPanel?.hide()

        mapWidgetBinding?.staticWayfindingSetupView?.apply {
            setLoading(false)
            showWithAnimation(newState.from, newState.to, isDestinationSame)
        }
    }

    /**
     * The POI is read only when a route exists, and both are needed to build the summary.
     * Otherwise the summary is dismissed through the coordinator and an internal error logged.
     */
    internal fun handleRouteSummaryBaseState(newState: RouteSummaryViewState, mapWidgetBinding: FragmentMapWidgetBinding) {
        mapWidgetBinding.routeSummaryView.setLoading(false)
        val route = newState.route
        val poi = if (route != null) newState.poi else null
        if (route != null && poi != null) {
            mapWidgetBinding.routeSummaryView.setModel(
                RouteSummaryViewModel(
                    route,
                    poi,
                    requireContext()
                )
            )
        }
        else {
            Plog.w("This should never happen as route summary cannot be opened with a null route.")
            coordinator?.onRouteSummaryDismissed()
            Plog.e(ErrorCategory.InternalError, ErrorCause.CouldntFetchRouteSession)
        }
    }

    /**
     * Without a POI only an error is logged. The lambda built below lets the view model check,
     * when the route comes back, whether the summary is still in Loading; the result is advertised
     * through RouteSummaryNotifier.
     */
    internal fun handleRouteSummaryLoadingState(routeSummaryViewState: RouteSummaryViewState) {
        val initialPoi = routeSummaryViewState.poi
        if (initialPoi == null) {
            Plog.e(ErrorCategory.InternalError, ErrorCause.CouldntFetchPoi)
            return
        }
        mapWidgetBinding?.routeSummaryView?.apply {
            setLoading(true)
        }
        // true while the route summary is still waiting for the route
        val stateCondition = {
            val currentState = routeSummaryRefactoredViewModel.routeSummaryState.value as RouteSummaryViewState
            currentState.routeSummaryViewLayoutState == RouteSummaryViewLayoutState.Loading
        }
        routeSummaryRefactoredViewModel.onRouteRequested(initialPoi, this, stateCondition) { routeSession, error ->
            advertise(RouteSummaryNotifier(initialPoi, routeSession, error))
        }
    }

    /**
     * Counts as user interaction and tells the tracking worker the map was scrolled; the start pin
     * appears from the sheet's show callback.
     */
    fun handleSelectFromMapShown() {
        userInteractionOccurred = true
        mapFragment?.trackingModeWorker?.handleMapScroll()

        mapWidgetBinding?.selectFromMapSheet?.show {
            mapWidgetBinding?.startingPointPinView?.visible()
        }
    }

    /**
     * Reports a site fetch failure to listeners as the shared NoSite error with a SHOW_SITE
     * intent; the extension lambda becomes the Site-stage retry, and the callers in this class
     * pass a call to themselves with the same arguments.
     */
    private fun handleSiteFailure(error: ErrorCause = ErrorCause.CouldntFetchSite,
                                  onLayoutInflateExtension: (() -> Unit)? = null) {
        val siteError = PTRError.NoSite
        siteError.ptrUIError = PTRUIError(error).apply {
            errorIntent = ErrorIntent.SHOW_SITE
            setAsShowApiError(SHOW_API_STAGES.Site, onLayoutInflateExtension)
        }
        advertise(SiteFailureNotifier(siteError))
    }

    /**
     * The index defaults to -1 when unset. Nothing changes unless both the current source's
     * position and the route exist; then footer, header, map level and the wayfinding worker all
     * get the same index.
     */
    fun handleStaticRouteIndexUpdate(newState: WayfindingViewState) {
        newState.apply {
            val index = currentStaticRouteIndex ?: -1
            currentSource?.position?.let { sitePlanIndex ->
                route?.let {
                    mapWidgetBinding?.wayfindingView?.setFooterStaticRouteIndexChange(index, sitePlanIndex)
                    mapWidgetBinding?.wayfindingView?.setHeaderStaticRouteIndexChange(index, it)
                    positionUpdatesEventsHandler?.handleMapLevelChangeForStaticSource(sitePlanIndex)
                    mapFragment?.wayfindingWorker?.setStaticRoute(newState.route, index)
                }
            }
        }
    }

    /**
     * Called when arrived to a destination
     */
    fun handleWayfindingArrivedState(newState: WayfindingViewState) {
        // Switches to the main thread. A static route has no arrived state, so it is only logged;
        // a live route needs its session for onDestinationReached, and a null session stops the
        // block there. Otherwise search is cleared, its stack emptied and hidden, and the bottom
        // margin reset.
        Plog.v("Wayfinding arrived state handled in PTRMapWidgetFragment: $newState")
        executor.runOnUiThread {
            if (newState.previousWayfindingViewLayoutState == WayfindingViewLayoutState.Static) {
                //shouldn't happen
                Plog.w("Should not happen - arrived state does not exist for static route")

            } else {
                val session = newState.routeSession
                if (session == null) {
                    Plog.e("Route session is null on arrived state - not possible")
                    return@runOnUiThread
                }
                mapWidgetBinding?.wayfindingView?.onDestinationReached(session)
            }
            /*remove previous search query text and suggestions (which should not appear here)*/
            searchFragment?.let {
                it.clear()
                it.clearSearchLayoutStack()
                it.hide()
            }
            setComponentContainerBottomMargin(0)
        }
    }

    /**
     * Closing POI details through the coordinator is the whole reset; the show*Internal methods
     * run it before loading new content.
     */
    private fun resetToDefaultViewingState() {
        coordinator?.onPoiDetailDismissed()
    }

    /**
     * Any fragment already under FRAGMENT_TAG is removed, then this one replaces the container's
     * content under the same tag; both transactions are committed asynchronously.
     */
    private fun replaceWidgetFragment(fragmentManager: FragmentManager, containerViewId: Int) {
        fragmentManager.findFragmentByTag(FRAGMENT_TAG)?.let { existingFragment ->
            fragmentManager.beginTransaction().remove(existingFragment).commit()
        }
        fragmentManager.beginTransaction()
            .replace(containerViewId, this, FRAGMENT_TAG)
            .commit()
    }

    private fun removeAnalyticsListeners() {
        val listener = pointr?.analyticsManager as? SearchEventsListener
        listener?.let { removeListener(it) }
    }

    private fun isEdgeToEdgeEnabled(): Boolean {
        return widgetConfig.ptrMapWidgetDisplaySpecs.isEdgeToEdgeEnabled
    }

    private fun isFullScreen(): Boolean {
        return widgetConfig.ptrMapWidgetDisplaySpecs.isFullScreen
    }

    /**
     * Runs on the main thread. The cloud view covers the map and the controls hide; the tracking
     * and mark-my-car buttons use isInvisible so they keep their layout space. The events handler
     * is parked in localMapEventsHandler and the events worker removed, so map events are not
     * handled meanwhile, and componentsShownTaskHandler is closed so UI updates queue until
     * showWidgetComponents.
     */
    internal fun hideWidgetComponents() {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { hideWidgetComponents() }
            return
        }
        mapWidgetBinding?.let {
            it.cloudView.isVisible = true
            searchFragment?.hide()
            it.levelSelectorView.isVisible = false
            it.exitBtn.isVisible = false
            it.infoButton.isVisible = false
            it.mapTrackingModeChangeView.isInvisible = true
            it.markMyCarBtn.isInvisible = true
            mapEventsHandler?.let { handler -> localMapEventsHandler = handler }
            mapEventsHandler = null
            mapFragment?.mapEventsWorker = null
            coordinator?.onLevelSelectorVisibilityChanged(false)
            it.pinControlView.isGone = true
            setComponentContainerBottomMargin(0)
            componentsShownTaskHandler.isReady.set(false)
        } ?: Plog.e("ViewBinding is null")
    }

    /**
     * Starts the onboarding: a widget opened to mark the car explains that feature, every other
     * start shows the generic permissions onboarding.
     */
    internal fun handleOnBoardingStages() {
        // isInitialized guards the lateinit action; the car onboarding needs both an mcar action
        // and the feature enabled.
        if (this::action.isInitialized && action.type == PTRMapWidgetActionType.mcar && widgetConfig.isMarkMyCarEnabled) {
            showMarkMyCarOnboarding()
        } else {
            showGenericOnboarding()
        }
    }

    private fun isOnBoardingEnabled(): Boolean {
        // The widget config wins when set, then the remote UI configuration; onboarding is on by
        // default.
        return widgetConfig.isOnboardingEnabled ?: userInterfaceConfiguration?.isOnboardingEnabledForSdk ?: true
    }

    internal fun isOnBoardingFinished() = pointr?.onboardingState == true

    internal fun isSplashScreenEnabled(): Boolean {
        // Same precedence as onboarding, but the splash screen is off by default.
        return widgetConfig.isSplashScreenEnabled ?: userInterfaceConfiguration?.isSplashScreenEnabledForSdk ?: false
    }

    private fun isAnalyticsEnabled(): Boolean {
        return pointr?.configurationManager?.globalConfiguration?.analyticsConfiguration?.isEnabled == true
    }

    private fun isGeofenceNotificationsEnabled(): Boolean {
        return geofenceConfiguration?.isGeofenceNotificationsEnabled ?: false
    }

    private fun noBlueDot() {
        blueDotOverlayView?.let { blueDot -> blueDot.isVisible = false }
    }

    /**
     * The accessibility text has the shape updateBlueDotOverlay builds for empty names and no
     * level: three dots then false.
     */
    private fun noBlueDotNoLocation() {
        noBlueDot()
        blueDotOverlayView?.let { blueDot -> blueDot.contentDescription = "...false" }
    }

    /**
     * The wayfinding view is shown only when the state carries a route; the static flag comes from
     * the current layout state.
     */
    internal fun handleWayfindingShownState(newState: WayfindingViewState) {
        mapWidgetBinding?.apply {
            wayfindingView?.let { wayFindingView ->
                newState.route?.let { route ->
                    Plog.v("Showing route")
                    wayFindingView.show(
                        route,
                        newState.wayfindingViewLayoutState is WayfindingViewLayoutState.Static
                    )
                }
            }
        }
    }

    /**
     * Not arriving means cancelled mid-way, where the rate dialog waits for the hide animation;
     * arriving runs wayfindingCompleted. The footer constraints are reset in both cases.
     */
    internal fun handleWayfindingHiddenState(newState: WayfindingViewState) {
        Plog.v("Wayfinding hidden state handled in PTRMapWidgetFragment: $newState")
        val isStatic = newState.previousWayfindingViewLayoutState == WayfindingViewLayoutState.Static
        if (!newState.didArrive) {
            wayfindingCancelledWhileInProgress()
        } else {
            wayfindingCompleted(
                destinationFeature = newState.destinationFeature,
                wasStatic = isStatic
            )
        }
        mapWidgetBinding?.wayfindingView?.binding?.wayfindingFooterView?.resetToDefaultConstraints()
        if (isStatic) {
            advertise { }
        }
    }

    // The bottom inset also covers the keyboard while it is shown
    private fun mergedInsetsForOurUse(windowInsets: WindowInsetsCompat): Insets {
        val systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val imeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime())
        val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
        val navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())

        // Example: navigation bar 48, system bars 48 and keyboard 300 give 300 while the keyboard
        // is visible and 48 once it is hidden; left, top and right come from the system bars
        // alone.
        val bottomInset =
            if (imeVisible) max(imeInsets.bottom, max(navInsets.bottom, systemInsets.bottom)) else max(navInsets.bottom, systemInsets.bottom)
        return Insets.of(systemInsets.left, systemInsets.top, systemInsets.right, bottomInset)
    }

    /**
     * Saves the location, records a Marked event and hides the pin. Coming from Edit returns to
     * the selected-car state; coming from marking closes the sheet with the stored car. The car
     * layer is shown again in both cases.
     */
    internal fun saveMarkCarPosition(markMyCarSheet: MarkMyCarBottomSheet, mapWidgetBinding: FragmentMapWidgetBinding, newState: MarkMyCarViewState) {
        markMyCarSheet.saveLocation()
        Pointr.getPointr()?.analyticsManager?.addMarkMyCarEvent(PTRAnalyticsEventMarkMyCarActionStatus.Marked)
        mapWidgetBinding.carPinView.gone()
        if (newState.previousMarkMyCarDetailsViewLayoutState == MarkMyCarDetailsViewLayoutState.Edit) {
            Plog.e("- Previously editing my car and saved it, so we go back to previous state")
            coordinator?.onSelectMyCar()
        } else {
            // Hide sheet since we saved it after marking.
            Plog.v("- Previously marking my car and saved it, so we hide the sheet")
            coordinator?.onCloseMarkMyCar(pointr?.myCarFeature)
        }
        markMyCarSheet.showLayer()
    }

    /**
     * With an indoor position the car is marked at once, or the disabled feature is reported
     * through onComplete. Otherwise a coroutine on the IO dispatcher polls for a position and,
     * when one appears, dismisses the dialog and marks the car on the main thread. If time runs
     * out, a short toast and onComplete carry the same message. Example: a valid position first
     * seen after 1.5 seconds is caught by the seventh check.
     */
    fun markMyCarConfirmedAction(onComplete: ((String?) -> Unit)?, ptrDialog: PTRDialog?) {
        Plog.v("Marking my car confirmed")
        val positionType = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition?.type
        when (positionType) {
            CalculatedPosition.PositionType.INDOOR -> {
                Plog.v("- indoor position acquired already")
                ptrDialog?.dismiss()
                if (!widgetConfig.isMarkMyCarEnabled) {
                    val errorMessage = "Mark my car feature is disabled."
                    onComplete?.invoke(errorMessage)
                } else {
                    handleMarkCarAction {
                        onComplete?.invoke(null)
                    }
                }
            }
            else -> {
                Plog.v("No indoor position, wait for grace period to acquire")
                markCarPositionWaiterJob?.cancel()
                markCarPositionWaiterJob = CoroutineScope(Dispatchers.IO)
                    .launch {
                        var timeWaited = 0L
                        val myCarMarkGracePeriod = 10_000L
                        // Polls every 250 ms until a valid position appears or the grace period
                        // runs out, at most 40 checks. Any valid position ends the wait, not only
                        // an indoor one.
                        while (isActive && timeWaited < myCarMarkGracePeriod) {
                            if (Pointr.getPointr()?.positioningManager?.currentCalculatedPosition?.isValid() == true) {
                                Plog.v("- Valid position acquired")
                                withContext(Dispatchers.Main) {
                                    ptrDialog?.dismiss()
                                    handleMarkCarAction {
                                        onComplete?.invoke(null)
                                    }
                                }
                                // Cancelling its own job makes isActive false, so the timeout
                                // block below is skipped after a success.
                                markCarPositionWaiterJob?.cancel()
                                break
                            }
                            timeWaited += 250L
                            delay(250L)
                        }
                        // Still active here only when the loop ran out of time without finding a
                        // position.
                        if (markCarPositionWaiterJob?.isActive == true) {
                            val errorMessage = "Your position could not be determined outdoors or is not yet set."
                            Plog.w(errorMessage)
                            withContext(Dispatchers.Main) {
                                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
                                onComplete?.invoke(errorMessage)
                            }
                        }
                    }
            }
        }
    }

    /**
     * Stops any position poll and tells the car sheet listeners the marking was cancelled;
     * onComplete runs only when the sheet exists.
     */
    fun markMyCarDismissedAction(onComplete: ((String?) -> Unit)?) {
        Plog.v("Dismissed mark my car dialog")
        markCarPositionWaiterJob?.cancel()
        markCarPositionWaiterJob = null
        mapWidgetBinding?.markMyCarSheet?.let { sheet ->
            advertise(MarkMyCarDetailsEventCallback(sheet, MarkMyCarDetailsEvent.Cancel))
            onComplete?.invoke(null)
        }
    }

    /**
     * Keeps the top, start and end margins and replaces only the bottom one. An animated change
     * interpolates from the current bottom margin, for example 0 to 200 over 300 ms, and runs
     * onComplete at the end; an unanimated one calls it at once.
     */
    private fun View.setBottomMargin(marginBottom: Int, animated: Boolean = false, duration: Long = 0, onComplete: (() -> Unit)? = null) {
        val topMargin = (this.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val startMargin = (this.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
        val endMargin = (this.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0

        if (!animated) {
            this.setMargins(startMargin, topMargin, endMargin, marginBottom)
            onComplete?.invoke()
        } else {
            AnimUtils.startIntAnimator((this.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0, marginBottom, duration) {
                this.setMargins(startMargin, topMargin, endMargin, it.animatedValue as Int)
            }?.doOnEnd {
                onComplete?.invoke()
            }
        }
    }

    /**
     * Installs a live route session once the map has finished loading. It proceeds only if
     * navigation was not cancelled meanwhile and it can claim isCalculatingNavigation, which
     * callers release just before calling. It then listens for location-services changes, resets
     * the route state, hands the session to the map fragment, releases the flag, marks navigation
     * active, rearranges the UI and tells the coordinator.
     */
    private fun setRouteSession(routeSession: RouteSession) {
        mapDidEndLoadingTaskHandler.handle {
            if (!isNavigationCancelled && isCalculatingNavigation.compareAndSet(false, true)) {
                val bindingNonNull = mapWidgetBinding

                if (bindingNonNull == null) {
                    Plog.e(
                        ErrorCategory.InternalError,
                        ErrorCause.MapViewBindingNull
                    )
                    isCalculatingNavigation.set(false)
                    isNavigating = false
                    return@handle
                }

                pointr?.permissionManager?.addListener(locationServicesStateListenerForWayfinding)

                mapFragment?.wayfindingWorker?.resetRouteVars()

                mapFragment?.currentRouteSession = routeSession

                isCalculatingNavigation.set(false)

                isNavigating = true

                handleWayfindingStarted()

                coordinator?.onWayfindingStarted(routeSession)
            } else {
                Plog.v("Already calculating navigation.")
            }
        }
    }

    /**
     * Unlike setRouteSession, the flag is claimed before waiting for the map, so a second static
     * route requested meanwhile is refused at once. The worker receives index -1, the same value
     * handleStaticRouteIndexUpdate uses when no index is set.
     */
    private fun setStaticRoute(route: Route) {
        if (!isNavigationCancelled && isCalculatingNavigation.compareAndSet(false, true)) {
            mapDidEndLoadingTaskHandler.handle {
                val bindingNonNull = mapWidgetBinding

                if (bindingNonNull == null) {
                    Plog.e(
                        ErrorCategory.InternalError,
                        ErrorCause.MapViewBindingNull
                    )

                    isCalculatingNavigation.set(false)
                    isNavigating = false
                    return@handle
                }

                pointr?.permissionManager?.addListener(locationServicesStateListenerForWayfinding)

                mapFragment?.wayfindingWorker?.resetRouteVars()

                mapFragment?.currentRoute = route
                mapFragment?.wayfindingWorker?.setStaticRoute(route, -1)

                isCalculatingNavigation.set(false)

                isNavigating = true

                handleWayfindingStarted()

                coordinator?.onStaticWayfindingStarted(route)
            }
        } else {
            Plog.v("Already calculating navigation.")
        }
    }

    /**
     * Later arguments override earlier ones and each fills in its parents. Example:
     * setUserSelections(level = L) stores L, L.building and L.building.site. Every call clears
     * userInteractionOccurred.
     */
    private fun setUserSelections(
        site: Site? = null,
        building: Building? = null,
        level: Level? = null,
        positionAware: PositionAware? = null
    ) {
        site?.let {
            userSelectedSite = it
        }

        building?.let {
            userSelectedBuilding = it
            userSelectedSite = it.site
        }

        level?.let {
            userSelectedLevel = it
            userSelectedBuilding = it.building
            userSelectedSite = it.building.site
        }

        positionAware?.let {
            userSelectedLevel = it.position.level
            userSelectedBuilding = it.position.building
            userSelectedSite = it.position.site
        }

        userInteractionOccurred = false
    }

    /**
     * Wires handlers and components in two phases: what needs only the binding runs now, and what
     * needs the map runs in the map fragment's ready block, which ends by releasing
     * fragmentReadyTaskHandler. Each handler is created only if none exists, and each widgetConfig
     * flag decides whether its view is shown and its handler made.
     */
    internal fun setupComponentsAndHandlers() {
        mapWidgetBinding?.cloudView?.setOnClickListener(null)

        // ========================================================= handlers =========================================================

        // widget events
        mapWidgetEventsHandler = mapWidgetEventsHandler ?: MapWidgetEventsHandler(this)

        // map events
        mapEventsHandler = mapEventsHandler ?: MapEventsHandler(this)
        // The events worker is replaced on every setup, unlike the handlers.
        mapFragment?.mapEventsWorker = MapEventsWorker(this)

        if (widgetConfig.isPositioningEnabled) {
            positionUpdatesEventsHandler = positionUpdatesEventsHandler ?: PositionUpdatesEventsHandler(this)
        } else {
            // INVISIBLE rather than GONE, so the button keeps its layout space.
            mapWidgetBinding?.mapTrackingModeChangeView?.visibility = View.INVISIBLE
        }

        if (widgetConfig.isToastMessagesEnabled) {
            toastMessageEventsHandler = toastMessageEventsHandler ?: ToastMessageEventsHandler(this)
        }

        // banner events
        mapWidgetBinding?.bannerView?.mapWidget = WeakReference(this)
        mapWidgetBinding?.bannerView?.applyConfigurationParams()
        // the banner is hidden initially
        mapWidgetBinding?.bannerView?.visibility = View.GONE

        // exit button events
        mapWidgetBinding?.exitBtn?.visibility = if (widgetConfig.isExitButtonEnabled) View.VISIBLE else View.GONE
        if (widgetConfig.isExitButtonEnabled) {
            exitButtonEventsHandler = exitButtonEventsHandler ?: ExitButtonEventsHandler()
            // Exit tells the exit button listeners, the widget's own handler among them.
            mapWidgetBinding?.exitBtn?.setOnClickListener(::onExitClicked)
        }

        // static wayfinding events
        if (mapWidgetBinding?.staticWayfindingSetupView != null) {
            staticWayfindingSetupEventsHandler = staticWayfindingSetupEventsHandler ?: StaticWayfindingSetupEventsHandler(this)
        }

        // info button events
        obReadyTaskHandler.handle {
            return@handle mapWidgetBinding?.infoButton?.post {
                mapWidgetBinding?.infoButton?.visibility = when (isInfoButtonEnabled()) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }

                if (isInfoButtonEnabled()) {
                    infoButtonEventsHandler = infoButtonEventsHandler ?: InfoButtonEventsHandler()
                    mapWidgetBinding?.let {
                        it.infoButton?.setOnClickListener {
                            mapWidgetBinding?.let {
                                it.infoButton?.let {
                                    advertise { listener ->
                                        (listener as? InfoButtonEventsListener)?.onInfoButtonClicked(this@PTRMapWidgetFragment, it)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // ========================================================= map specific components =========================================================

        // runs once the map fragment is ready
        mapFragment?.fragmentReadyTaskHandler?.handle {
            // Posted onto the root's message queue; the block ends by releasing this fragment's
            // own ready gate.
            return@handle mapWidgetBinding?.root?.post {
                if (widgetConfig.isMapTrackingModeButtonEnabled) {
                    // tracking mode button
                    mapTrackingModeButton = mapWidgetBinding?.mapTrackingModeChangeView
                    // The tracking button is handed the view lifecycle's scope.
                    mapTrackingModeButton?.setLifecycleScope(viewLifecycleOwner.lifecycleScope)

                    mapTrackingModeButton?.setComponentEnabled(true)
                } else {
                    mapWidgetBinding?.mapTrackingModeChangeView?.visibility = View.INVISIBLE
                }

                if (widgetConfig.isMapTrackingModeHandlerEnabled) {
                    trackingModeEventsHandler = trackingModeEventsHandler ?: TrackingModeEventsHandler(this)
                    this.mapFragment?.trackingModeWorker = TrackingModeWorker(this)
                }

                // poi details
                poiDetailsEventsHandler = poiDetailsEventsHandler ?: PoiDetailsEventsHandler(this)
                // The POI details handler is created regardless of the flag; only the view's
                // visibility and config depend on it.
                if (widgetConfig.isPoiDetailViewEnabled) {
                    mapWidgetBinding?.poiDetailsView?.visibility = View.VISIBLE
                    mapWidgetBinding?.poiDetailsView?.widgetConfig = widgetConfig
                } else {
                    mapWidgetBinding?.poiDetailsView?.visibility = View.GONE
                }

                // mark my car
                if (widgetConfig.isMarkMyCarEnabled) {
                    // The view-model flag is set both ways, so a later setup with the feature off
                    // turns it off again.
                    markMyCarViewModel.isMarkMyCarEnabled = true
                    mapWidgetBinding?.markMyCarSheet?.visible()
                    mapWidgetBinding?.markMyCarSheet?.mapDataWorker = WeakReference(mapFragment?.mapDataWorker)

                    // mark my car events
                    markMyCarEventsHandler = markMyCarEventsHandler ?: MarkMyCarDetailsEventsHandler(this)

                    // mark my car button events
                    markMyCarButtonEventsHandler = markMyCarButtonEventsHandler ?: MarkMyCarButtonEventsHandler()

                } else {
                    markMyCarViewModel.isMarkMyCarEnabled = false
                }

                // route summary
                routeSummaryEventsHandler = routeSummaryEventsHandler ?: RouteSummaryEventsHandler(this)

                // wayfinding
                if (widgetConfig.isWayfindingEnabled) {
                    mapFragment?.let {
                        // override map wayfinding worker
                        WayfindingWorker(this).apply {
                            // add path portal layer
                            addPathPortalLayer()
                        }.also { worker ->
                            // assign wayfinding worker to map fragment only after the path portal layer is added
                            it.wayfindingWorker = worker
                        }
                    }

                    // enable wayfinding worker
                    mapFragment?.wayfindingWorker?.isEnabled = true

                    wayfindingEventsHandler = wayfindingEventsHandler ?: WayfindingEventsHandler(this)
                    routeEventsHandler = routeEventsHandler ?: RouteEventsHandler(this)

                    mapWidgetBinding?.wayfindingView?.isFooterEnabled = widgetConfig.isRouteFooterViewEnabled
                    mapWidgetBinding?.wayfindingView?.isHeaderEnabled = widgetConfig.isRouteHeaderViewEnabled

                    mapWidgetBinding?.wayfindingView?.setViewModel(wayfindingViewModel)
                    mapWidgetBinding?.wayfindingView?.binding?.wayfindingFooterView?.mapWidget = WeakReference(this)
                } else {
                    mapWidgetBinding?.wayfindingView?.visibility = View.GONE
                }

                // route summary wayfinding status
                mapWidgetBinding?.routeSummaryView?.updateWayfindingStatus(widgetConfig.isWayfindingEnabled)

                // route summary
                if (widgetConfig.isRouteSummaryEnabled) {
                    mapWidgetBinding?.routeSummaryView?.visibility = View.VISIBLE

                    mapWidgetBinding?.routeSummaryView?.advertiser = WeakReference(ptrAdvertiser)

                    mapWidgetBinding?.routeSummaryView?.ptrMapWidgetFragment = WeakReference(this)
                } else {
                    mapWidgetBinding?.routeSummaryView?.visibility = View.GONE
                }

                // tracking mode
                if (widgetConfig.isPositioningEnabled.not()) {
                    mapWidgetBinding?.mapTrackingModeChangeView?.visibility = View.INVISIBLE
                }

                // level selector
                if (widgetConfig.isBuildingLevelSelectorEnabled) {
                    // With the level selector off, the coordinator is told it is hidden so its
                    // state matches the screen.
                    mapWidgetBinding?.levelSelectorView?.advertiser = WeakReference(ptrAdvertiser)
                    levelSelectorEventsHandler = levelSelectorEventsHandler ?: LevelSelectorEventsHandler(this)
                } else {
                    // notify the coordinator that the level selector view is not visible
                    coordinator?.onLevelSelectorVisibilityChanged(false)
                }

                // search
                if (widgetConfig.isSearchEnabled) {
                    // A new SearchFragment is added to the holder container on each setup; it
                    // starts hidden and showWidgetComponentsOnShown or later states decide when it
                    // appears.
                    searchFragment = SearchFragment()
                    searchFragment?.ptrMapWidget = WeakReference(this@PTRMapWidgetFragment)
                    searchFragment?.advertiser = WeakReference(ptrAdvertiser)

                    childFragmentManager.beginTransaction().add(
                        R.id.searchFragmentHolder,
                        searchFragment!!,
                    ).commit()

                    searchEventsHandler = searchEventsHandler ?: SearchEventsHandler(this)
                    searchFragment?.hide()
                } else {
                    setComponentContainerBottomMargin(0)
                }

                // The coordinator must exist before the gate opens below, because queued work
                // calls through it.
                setupCoordinator()

                Plog.v("PTRMapWidget fragment is ready")
                // Releases work waiting for the widget, such as the show* calls made for the
                // initial action.
                fragmentReadyTaskHandler.runPendingOperations()

                return@post
            }
        }
    }

    /**
     * Ignores the clicked view and hands the binding's exit button to listeners.
     */
    private fun onExitClicked(view: View) {
        val exitBtn = mapWidgetBinding?.exitBtn ?: return
        advertise { listener -> (listener as? ExitButtonEventsListener)?.onExitClicked(this, exitBtn) }
    }

    /**
     * Creates the coordinator over the seven view models and starts one collector per state flow
     * in the fragment's scope. Each of the seven repeats on the view lifecycle, restarting
     * whenever it reaches CREATED again; the location-source collector repeats on the fragment's
     * own lifecycle. A car stored in the core is rebuilt with a localized name and title
     * attribute, drawn on the map and selected through the coordinator.
     */
    private fun setupCoordinator() {
        coordinator = MapWidgetCoordinator(
            mapWidgetViewModel,
            poiDetailsViewModel,
            levelSelectorViewModel,
            wayfindingViewModel,
            routeSummaryRefactoredViewModel,
            markMyCarViewModel,
            staticWayfindingSetupViewModel
        )

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectMapWidgetState()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectPoiDetailsState()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectLevelSelectorState()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectWayfindingState()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectRouteSummaryState()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectMarkMyCarState()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectStaticWayfindingSetupState()
            }
        }

        /** Restores the previously marked car from Pointr with a localized title **/
        val oldCar = pointr?.myCarFeature

        if (oldCar != null) {

            // The rebuilt feature replaces the stored car only when a context is available; the
            // map and coordinator steps below run in both cases.
            context?.let { context ->
                val feature = PTRFeature(
                    externalIdentifier = oldCar.externalIdentifier,
                    name = context.getString(R.string.mark_my_car_title_str),
                    typeCode = oldCar.typeCode,
                    geometry = oldCar.geometry,
                    position = oldCar.position,
                    attributes = oldCar.attributes.filterValues { it != null }.mapValues { it.value!! }.toMutableMap().apply {
                        // Null attribute values were dropped by filterValues, which is what makes
                        // the !! above safe; the localized title is added as an extra attribute.
                        put(
                            "mark_my_car_title",
                            context.getString(R.string.mark_my_car_title_str)
                        )
                    }
                )
                Pointr.getPointr()?.myCarFeature = feature
            }

            mapWidgetBinding?.markMyCarSheet?.addCarOnMap()
            coordinator?.setExistingCar()

        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectLocationSourceType()
            }
        }
    }

    /**
     * Three vetoes in order: already rated, analytics off, or the rating popup disabled by
     * configuration, which otherwise defaults to enabled.
     */
    private fun shouldShowRateDialog(): Boolean {
        if (isRateExperienceMade()) {
            Plog.v("Rated before")
            return false
        }
        if (!isAnalyticsEnabled()) {
            Plog.v("Analytics is not enabled")
            return false
        }
        if (!isRatingPopupEnabled()) {
            Plog.v("Pop up is not enabled")
            return false
        }
        return true
    }

    /**
     * Fetches the site, tells the coordinator, then fetches the building and shows it. A failed
     * fetch reports a site failure whose retry repeats this call; onComplete is not called for
     * that attempt. Success ends in showBuildingInternal, whose error is passed on as its message.
     */
    internal fun showBuilding(
        siteId: PTRIdentifier,
        buildingId: PTRIdentifier,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = {},
    ) {

        fun onSiteReady(site: Site?, error: PTRBaseError?) {
            if (site == null) {
                Plog.e("Unable to get the site : ${error?.message}")
                handleSiteFailure(error?.cause ?: ErrorCause.CouldntFetchSite) {
                    showBuilding(
                        siteId = siteId,
                        buildingId = buildingId,
                        animationType = animationType,
                        onComplete = onComplete,
                    )
                }
                return
            }
            coordinator?.onSiteChanged(site)

            Plog.v("Waiting to fetch building: $buildingId, site: $siteId")
            ptrSiteDataProvider.getBuilding(siteId, buildingId) { building, _, buildingError ->
                if (building == null) {
                    Plog.w("Error fetching building:${buildingError?.message}")
                    handleSiteFailure(buildingError?.cause ?: ErrorCause.CouldntFetchBuilding) {
                        showBuilding(
                            siteId = siteId,
                            buildingId = buildingId,
                            animationType = animationType,
                            onComplete = onComplete,
                        )
                    }
                    return@getBuilding
                }

                showBuildingInternal(building, animationType) { e -> onComplete?.invoke(e?.message) }
            }
        }

        Plog.v("Waiting to get site: $siteId")
        ptrSiteDataProvider.getSite(siteId, ::onSiteReady)
    }

    // Last point of showBuilding method
    internal fun showBuildingInternal(
        building: Building,
        animationType: PTRMapAnimationType,
        onComplete: ((PTRBaseError?) -> Unit)?
    ) {
        Plog.v("Waiting PTRMapWidgetFragment to be ready to show building")
        // Shows the building's default level without zooming and requests its tiles; when they
        // load, listeners hear onBuildingReady, onComplete runs, then onBuildingSwitchComplete.
        // The user selection and the analytics display event are recorded right away, before the
        // tiles arrive.
        fragmentReadyTaskHandler.handle {
            Plog.v("PTRMapWidget fragment is ready to load building")

            resetToDefaultViewingState()

            mapDataWorker?.show(building.defaultLevel, shouldZoomLevel = false)
            Plog.v("Waiting for tiles to be downloaded for building")

            mapFragment?.loadTilesForBuilding(building)
            {
                // Tiles are loaded for building

                mapFragment?.ptrMapFragmentListener?.onBuildingReady(building, animationType)

                onComplete?.invoke(it)
                mapFragment?.ptrMapFragmentListener?.onBuildingSwitchComplete(building)
            }

            setUserSelections(building = building)
            pointr?.analyticsManager?.addDisplayMapEvent(building)
        }
    }

    /**
     * Same fetch chain as showBuilding but for a level: the site comes first and
     * ShowLevelSiteCallback finishes the level lookup with all arguments so it can retry; a null
     * onComplete is replaced with an empty one for that callback.
     */
    internal fun showLevel(
        siteId: PTRIdentifier,
        buildingId: PTRIdentifier,
        levelIndex: Int,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldZoomToLevel: Boolean = true,
        onComplete: ((String?) -> Unit)? = {},
    ) {

        fun onSiteReady(site: Site?, error: PTRBaseError?) {
            if (site == null) {
                Plog.e("Error fetching site: ${error?.cause ?: "Unknown error"}")
                handleSiteFailure(error?.cause ?: ErrorCause.CouldntFetchSite) {
                    showLevel(
                        siteId = siteId,
                        buildingId = buildingId,
                        levelIndex = levelIndex,
                        animationType =  animationType,
                        shouldZoomToLevel =shouldZoomToLevel,
                        onComplete = onComplete,
                    )
                }
                return
            }
            coordinator?.onSiteChanged(site)

            Plog.v("Wait to fetch the level: $levelIndex, building: $buildingId, site: $siteId")
            ptrSiteDataProvider.getLevel(siteId, buildingId, levelIndex,
                ShowLevelSiteCallback(this, site, animationType, shouldZoomToLevel, onComplete ?: {}, siteId, buildingId, levelIndex))
        }

        Plog.v("Wait to fetch site: $siteId")
        ptrSiteDataProvider.getSite(siteId, ::onSiteReady)
    }

    /**
     * The model comes from the error's UI error when it has one; otherwise from the error's image,
     * title and message, with an OK button that only dismisses unless another primary button is
     * given.
     */
    internal fun showErrorDialog(
        error: PTRError,
        primaryButton: PtrDialogButtonModel? = null,
        secondaryButton: PtrDialogButtonModel? = null
    ) {
        executor.runOnUiThread {
            val weakRef = WeakReference(this@PTRMapWidgetFragment)
            weakRef.get()?.context?.let {
                val dialogModel = error.ptrUIError?.toPTRDialogModel(it) ?: PtrDialogModel(
                    iconDrawableResId = error.imageId,
                    bigTextString = weakRef.get()?.getString(error.titleId),
                    smallTextString = weakRef.get()?.getString(error.messageId),
                    primaryButton = primaryButton ?: PtrDialogButtonModel(
                        buttonText = weakRef.get()?.getString(R.string.ok),
                        clickListener = { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        }
                    ),
                    secondaryButton = secondaryButton,
                    errorCode = error.ptrUIError?.errorCode
                )
                MapWidgetNotificationDialogManager.enqueue(
                    DialogRequest.ErrorDialog(dialogModel, false, it)
                )
            }
        }
    }

    /**
     * Builds and shows the permissions onboarding unless no permission is left to ask, in which
     * case onboarding is recorded as done and the gate released. The client icon comes from the
     * configured top image, else the default icon when there is no logo URL, else the logo loaded
     * with Glide, falling back to the default icon on failure. The dialog shows once the fragment
     * is ready, cannot be cancelled, and its button launches the permission request.
     */
    private fun showGenericOnboarding() {
        ptrOnBoardingDialog?.dismiss()

        val permissions = this@PTRMapWidgetFragment.necessaryPermissionList

        // All permissions are granted, so the tasks waiting for onboarding can run.
        if (permissions.isEmpty()) {
            pointr?.onboardingState = true
            obReadyTaskHandler.runPendingOperations()
            return
        }

        context?.let {
            val defaultDrawable = widgetConfig.onBoardingConfiguration.topImageResId ?: run {
                if (obLogoUrl.isNullOrBlank()) {
                    R.drawable.default_icon
                } else {
                    null
                }
            }

            val thePermissionsDialog = OnBoardingDialog(
                context = it,
                appTitle = appTitle,
                topImageDrawableRes = R.drawable.ic_ob_wayfinder_logo,
                title = this@PTRMapWidgetFragment.getString(R.string.ob_grant_location_permission_title, appTitle),
                description = getString(R.string.ob_grant_location_permission_description, appTitle),
                proceedButtonText = null,
                privacyPolicyUrlString = privacyPolicyLink,
                isGeofenceNotificationsEnabled = isGeofenceNotificationsEnabled()
            ) {
                permissionsRequests.launch(permissions.toTypedArray())
            }.apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
            ptrOnBoardingDialog = thePermissionsDialog

            // If the resource cannot be loaded, control falls through to Glide; with a null logo
            // URL the load fails and the default icon is used.
            if (defaultDrawable != null) {
                val d = ContextCompat.getDrawable(it, defaultDrawable)
                if (d != null) {
                    executor.runOnUiThread {
                        thePermissionsDialog.setClientImageIcon(d)
                        fragmentReadyTaskHandler.handle {
                            thePermissionsDialog.show()
                        }
                    }
                    // Returns from showGenericOnboarding, so Glide is not used.
                    return
                }
            }

            Glide.with(it).load(obLogoUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        executor.runOnUiThread {
                            ContextCompat.getDrawable(it, R.drawable.default_icon)?.let { d ->
                                thePermissionsDialog.setClientImageIcon(d)
                            }
                            fragmentReadyTaskHandler.handle {
                                thePermissionsDialog.show()
                            }
                        }

                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        executor.runOnUiThread {
                            thePermissionsDialog.setClientImageIcon(resource)
                            fragmentReadyTaskHandler.handle {
                                thePermissionsDialog.show()
                            }
                        }

                        return false
                    }

                }).submit()
        }
    }

    ///////////////////////////////////////////
    //      Map control methods
    ///////////////////////////////////////////

    /**
     * Shows the level once the fragment is ready: loads its tiles, stores it as the user's selection
     * and records the display event.
     */
    internal fun showLevelInternal(
        level: Level,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldZoomToLevel: Boolean = true,
        onComplete: Completion<Unit> = {}
    ) {
        // Re-posts itself to the main thread with the same arguments when called elsewhere.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { showLevelInternal(level, animationType, shouldZoomToLevel, onComplete) }
            return
        }

        fragmentReadyTaskHandler.handle {

            resetToDefaultViewingState()

            mapDataWorker?.show(level)

            //Tell MapFragment
            // Showing the level waits for the tile load callback, so the camera never moves to a
            // level whose tiles were not requested yet; loading ends there.
            mapFragment?.loadTilesForLevel(level, onComplete = ShowLevelInternalCallback(this, level, shouldZoomToLevel, animationType, onComplete))

            // Selection and analytics are recorded when this work runs, without waiting for the
            // tiles.
            setUserSelections(level = level)
            pointr?.analyticsManager?.addDisplayMapEvent(level)
        }
    }

    ///////////////////////////////////////////
    //          UI helper methods
    ///////////////////////////////////////////

    /**
     * Displays a dialog informing the user that live directions were lost.
     */
    internal fun showLiveDirectionLostDialog() {
        val model = PTRDialog.PtrDialogModel(
            iconDrawableResId = R.drawable.ic_live_directions_lost,
            bigTextString = resources.getString(R.string.live_directions_lost_title),
            smallTextString = resources.getString(R.string.live_directions_lost_message),
            primaryButton = PTRDialog.PtrDialogButtonModel(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() },
            secondaryButton = null,
            leftTopDrawable = R.drawable.ic_gps,
            leftTopDrawableThemeColor = PTRTheme.defaultTheme.foregroundColor.v700,
            leftTopText = getString(R.string.gps)
        )
        // Replaces whatever sits in the shared dialog slot; the new dialog is always created but
        // only shown while the activity is at least RESUMED.
        dialog?.dismiss()
        context?.let { dialog = PTRDialog(it, model).apply { setCancelable(false) } }

        activity?.lifecycle?.currentState?.let {
            if (it.isAtLeast(Lifecycle.State.RESUMED)){
                dialog?.show()
            }
        }
    }

    /**
     * Displays a dialog informing the user that live directions are available.
     */
    internal fun showLiveDirectionsAvailableDialog() {
        val model = PTRDialog.PtrDialogModel(
            iconDrawableResId = R.drawable.ic_live_directions_available,
            bigTextString = resources.getString(R.string.live_directions_available_title),
            smallTextString = resources.getString(R.string.live_directions_available_message),
            primaryButton = PTRDialog.PtrDialogButtonModel(resources.getString(R.string.great)) { dialog, _ -> dialog.dismiss() },
            secondaryButton = null,
            leftTopDrawable = R.drawable.ic_bluetooth,
            leftTopDrawableThemeColor = PTRTheme.defaultTheme.themeColor.v600,
            leftTopText = getString(R.string.ble)
        )
        // Same slot and resume rule as the lost-directions dialog.
        dialog?.dismiss()
        context?.let { dialog = PTRDialog(it, model).apply { setCancelable(false) } }

        activity?.lifecycle?.currentState?.let {
            if (it.isAtLeast(Lifecycle.State.RESUMED)){
                dialog?.show()
            }
        }
    }

    /**
     * Displays a banner showing the current location source.
     *
     * @param iconRes The icon resource ID to display
     * @param text The text to display
     * @param colorInt The color to use for the banner icon, border, and text
     */
    private fun showLocationSourceBanner(iconRes: Int, text: String, colorInt: Int) {
        // The container gets a rounded background with an 8 corner radius and a border 1 wide in
        // the given color; icon and text take the same color.
        mapWidgetBinding?.let { binding ->
            binding.locationSourceBannerContainer.apply {
                visibility = View.VISIBLE
                mapWidgetBinding?.locationSourceBannerContainer?.run { setRoundedBackground(backgroundColor = PTRTheme.defaultTheme.backgroundColor.v1000, borderColor = colorInt, cornerRadius = 8f, borderWidth = 1f) }
            }
            binding.locationSourceIcon.apply {
                setImageResource(iconRes)
                setColorFilter(colorInt)
            }
            binding.locationSourceText.apply {
                this.text = text
                mapWidgetBinding?.locationSourceText?.setTextColor(colorInt)
            }
        }
    }

    /**
     * When a dialog is wanted and the feature is enabled, it is queued behind onboarding and then
     * behind the shown components. The map then shows the narrowest location given: a level needs
     * both building and level index, a building alone shows the building, otherwise the site.
     */
    private fun showMarkMyCarDetails(
        siteId: PTRIdentifier,
        buildingId: PTRIdentifier? = null,
        levelIndex: Int? = null,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldShowDialog: Boolean = true,
        onComplete: (String?) -> Unit = {}
    ) {

        shouldShowDialog.also { showDialog ->
            if (showDialog && widgetConfig.isMarkMyCarEnabled)
                obReadyTaskHandler.handle {
                    componentsShownTaskHandler.handle(MarkMyCarDialogShow(this, onComplete))
                }
        }

        when {
            levelIndex != null && buildingId != null -> {
                showLevel(
                    siteId = siteId,
                    buildingId = buildingId,
                    levelIndex = levelIndex,
                    animationType = animationType,
                    shouldZoomToLevel = true,
                    onComplete = onComplete
                )
            }
            buildingId != null -> {
                Plog.v("Showing building ${buildingId.identifier}")
                showBuilding(
                    siteId = siteId,
                    buildingId = buildingId,
                    animationType = animationType,
                    onComplete = onComplete
                )
            }
            else -> {
                Plog.v("Showing site ${siteId.identifier}")
                showSite(
                    siteId = siteId,
                    animationType = animationType,
                    onComplete = onComplete
                )
            }
        }
    }

    /**
     * Displays a dialog to inform the user that the Mark My Car feature does not work outside of a site.
     */
    internal fun showMarkMyCarOnlyWorksOnSiteError() {
        val model = PTRDialog.PtrDialogModel(
            iconDrawableResId = R.drawable.error_generic,
            bigTextString = getString(R.string.my_car_location_invalid_str),
            smallTextString = getString(R.string.mmc_error_popup_description),
            primaryButton = PTRDialog.PtrDialogButtonModel(getString(R.string.explore_map)) {
                    dialog, _ -> dialog.dismiss()
            }
        )

        context?.let {
            MapWidgetNotificationDialogManager.enqueue(
                request = DialogRequest.ErrorDialog(
                    dialogModel = model,
                    context = it
                )
            )
        }
    }

    /**
     * The dialog step waits for the components first and then for onboarding, the reverse nesting
     * of showMarkMyCarDetails. Only the site is shown, and the completion is wrapped so a null
     * onComplete is allowed.
     */
    private fun showMyCarDetails(
        siteId: PTRIdentifier,
        shouldShowDialog: Boolean = true,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = null
    ) {
        Plog.v("showMyCarDetails with ${if(siteId.isExternal) "external" else "internal"} identifiers - site: ${siteId.identifier}")

        componentsShownTaskHandler.handle {
            obReadyTaskHandler.handle(MyCarDetailsAction(shouldShowDialog, this, onComplete))
        }

        Plog.v("Showing site ${siteId.identifier}")
        showSite(
            siteId = siteId,
            animationType = animationType,
            onComplete = { message -> onComplete?.invoke(message) }
        )
    }

    /**
     * Asks the user who arrived at the car whether to remove the marked car location or keep it.
     */
    private fun showMarkCarConfirmDeleteDialog() {
        // Removing advertises a clear request to the car sheet listeners; keeping reselects the
        // car only if one is still stored. Unlike the live-directions dialogs this one can be
        // cancelled.
        val model = PTRDialog.PtrDialogModel(
            iconDrawableResId = R.drawable.ic_parking_overlay,
            bigTextString = resources.getString(R.string.arrived_to_car_title),
            smallTextString = resources.getString(R.string.arrived_to_car_text),
            primaryButton = PTRDialog.PtrDialogButtonModel(resources.getString(R.string.remove_str)) {
                dialog, _ ->
                mapWidgetBinding?.markMyCarSheet?.let { carSheet -> advertise(ClearMarkCarListener(carSheet)) }
                dialog.dismiss()
            },
            secondaryButton = PTRDialog.PtrDialogButtonModel(resources.getString(R.string.keep_location_str)) {
                dialog, _ ->
                if(pointr?.myCarFeature != null)
                    coordinator?.setExistingCar()
                dialog.dismiss()
            }
        )
        dialog?.dismiss()
        context?.let { dialog = PTRDialog(it, model).apply { setCancelable(true) } }

        activity?.lifecycle?.currentState?.let {
            if (it.isAtLeast(Lifecycle.State.RESUMED)){
                dialog?.show()
            }
        }
    }

    /**
     * Similar to showing a POI details, shows multiple POIs that fall under the category selected.
     */
    internal fun showPoiCategory(
        siteId: PTRIdentifier,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        categoryName: String,
        onComplete: (String?) -> Unit = {}
    ) {
        Plog.v("Fetching POI category")
        // A missing site reports a failure whose retry repeats this call; otherwise the
        // coordinator learns the site and the category is handled once the site is shown.
        ptrSiteDataProvider.getPoiCategory(siteId, categoryName) { site, category, error ->
            if (site == null) {
                val cause = error?.cause ?: ErrorCause.CouldntFetchSite
                handleSiteFailure(cause) {
                    showPoiCategory(siteId, animationType, categoryName, onComplete)
                }
                return@getPoiCategory
            }
            coordinator?.onSiteChanged(site)
            // Runs once the site is shown: shows the category's POIs, or reports the missing category.
            val onShowSiteInternalCompleted = Ref.ObjectRef<((PTRBaseError?) -> Unit)?>()
            // The handler receives the ref itself, so a retry can hand the same completion on.
            onShowSiteInternalCompleted.element = PoiCategoryErrorHandler(this, category, error, onComplete, siteId, animationType, categoryName, site, onShowSiteInternalCompleted)
            showSiteInternal(site, animationType, onShowSiteInternalCompleted.element!!)
        }
    }

    /**
     * Fetches the site, then fetches the poi and shows its details.
     */
    internal fun showPoiDetails(siteId: PTRIdentifier,
                               poiId: PTRIdentifier,
                               animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
                               onComplete: (String?) -> Unit) {

        Plog.v("Waiting to fetch site: $siteId")

        ptrSiteDataProvider.getSite(siteId) { site, error ->
            if (site == null) {
                Plog.e("Unable to get the site : ${error?.message}")

                val errorCause = error?.cause ?: ErrorCause.CouldntFetchSite

                handleSiteFailure(errorCause) {
                    showPoiDetails(siteId, poiId, animationType, onComplete)
                }

                return@getSite
            }

            advertise(SiteStartedNotifier(site))

            Plog.v("Waiting for POI to be ready")
            // PoiDetailsSiteReadyCallback finishes the POI fetch with everything needed to show
            // the details or retry.
            ptrSiteDataProvider.getPoi(siteId, poiId, PoiDetailsSiteReadyCallback(site, this, animationType, onComplete, siteId, poiId))
        }
    }

    /**
     * Both callers pass this fragment. Workers are attached to the POI view only the first time.
     * Every other highlight is removed before the POI is highlighted with the selected marker
     * image.
     */
    private fun bindPoiDetailsView(
        mapWidgetBinding: FragmentMapWidgetBinding,
        fragment: PTRMapWidgetFragment,
        poiDetailsModel: PoiDetailsModel,
        origin: PTRPoiEventOrigin
    ) {

        if (mapWidgetBinding.poiDetailsView.mapDataWorker == null) {
            mapWidgetBinding.poiDetailsView.mapDataWorker = WeakReference(fragment.mapFragment?.mapDataWorker)
        }

        if (mapWidgetBinding.poiDetailsView.locationWorker == null) {
            mapWidgetBinding.poiDetailsView.locationWorker = WeakReference(fragment.mapFragment?.locationWorker)
        }

        mapWidgetBinding.poiDetailsView.setModel(poiDetailsModel, origin)

        fragment.mapFragment?.unhighlightAllFeatures()
        fragment.mapFragment?.highlightFeature(poiDetailsModel.poi.apply { selectedImageName = "image_selected_ptr" })
    }

    /**
     * On the main thread, replaces any previous start-error dialog with one that cannot be
     * cancelled. Blank texts are passed as null. With canRetry the button dismisses and runs
     * handlePointrCore again; without it the dialog has no button and stays until onDestroyView
     * dismisses it.
     */
    private fun showPointrInitializationErrorDialog(
        title: String,
        message: String,
        errorCode: String? = null,
        canRetry: Boolean = true
    ) {

        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                showPointrInitializationErrorDialog(title, message, errorCode, canRetry)
            }

            return
        }

        val retryButton = PTRDialog.PtrDialogButtonModel(
            getString(R.string.try_again)
        ) { _, _ ->
            pointrInitializationErrorDialog?.dismiss()
            handlePointrCore()
        }

        val dialogModel = PTRDialog.PtrDialogModel(
            R.drawable.error_generic,
            title.takeIf { it.isNotBlank() },
            message.takeIf { it.isNotBlank() },
            if (canRetry) retryButton else null,
            errorCode = errorCode
        )

        context?.let {
            pointrInitializationErrorDialog?.dismiss()

            pointrInitializationErrorDialog = PTRDialog(it, dialogModel).apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                show()
            }
        }
    }

    /**
     * Starts the static wayfinding setup with only a destination: loading is advertised, the POI
     * fetched with getPoi, listeners told the destination, and its details shown, with
     * StaticWayfindingSetupHandler continuing the setup. A fetch failure goes straight to
     * onComplete.
     */
    private fun showSetupStaticWayfinding(
        poiLocation: PTRMapWidgetPoiLocation,
        animationType: PTRMapAnimationType,
        onComplete: (String?) -> Unit
    ) {

        Plog.v("Static wayfinding setup: Advertise start loading event with invalid site identifier")
        advertise(StaticWayfindingLoadingStart)

        getPoi(poiLocation, animationType,
            onSuccess = { poi ->
                advertise(StaticWayfindingPoiStart(poi))

                Plog.v("Static wayfinding setup: Destination: $poi")

                val details = StaticWayfindingSetupHandler(this, onComplete, poi)

                showPoiDetailsInternal(poi, animationType, details)
            },
            onFailure = onComplete
        )
    }

    /**
     * Shows the site and loads the tiles right after it gets the site details
     */
    internal fun showSite(siteId: PTRIdentifier, animationType: PTRMapAnimationType = PTRMapAnimationType.standard, onComplete: (String?) -> Unit = {}) {

        Plog.v("Waiting to fetch site: $siteId")

        // A missing site reports a failure whose retry repeats this call; otherwise loading is
        // advertised and ShowSiteCompletedHandler receives the result of showSiteInternal.
        ptrSiteDataProvider.getSite(siteId) { site, error ->
            if (site == null) {
                Plog.e("Error fetching site: ${error?.cause}")

                val errorCause = error?.cause ?: ErrorCause.CouldntFetchSite

                handleSiteFailure(errorCause) {
                    showSite(siteId, animationType, onComplete)
                }

                return@getSite
            }

            advertise(SiteLoadingStartedNotifier(site))

            val internalDetails = ShowSiteCompletedHandler(this, onComplete, siteId, animationType, site)

            showSiteInternal(site, animationType, internalDetails)
        }
    }

    /**
     * Waits until fragment is ready to show the site, then waits for the site data & tiles to load and displays the site.
     */
    internal fun showSiteInternal(site: Site, animationType: PTRMapAnimationType = PTRMapAnimationType.standard, onComplete: Completion<Unit> = {}) {
        Plog.v("Waiting fragment to be ready to show site")
        // Selection and analytics are recorded as soon as the fragment is ready, while
        // SiteInternalResultHandler waits for the tiles.
        fragmentReadyTaskHandler.handle {
            resetToDefaultViewingState()

            mapDataWorker?.show(site)
            Plog.v("waiting for site tiles to be ready")

            mapFragment?.loadTilesForSite(
                site,
                SiteInternalResultHandler(this, site, animationType, onComplete)
            )

            setUserSelections(site)

            pointr?.analyticsManager?.addDisplayMapEvent(site)
        }
    }

    /**
     * No internet and all other failures get a retry button; an invalid deep link does not.
     */
    private fun showStartError(state: Pointr.State, errorCode: String? = null) {
        when (state) {
            Pointr.State.NO_INTERNET -> {
                val title = getString(R.string.internet_connection_issue)
                val message = getString(R.string.no_internet)
                showPointrInitializationErrorDialog(title, message, errorCode)
            }
            Pointr.State.FAILED_INVALID_DEEPLINK_URL -> {
                val title = getString(R.string.incompatible_qr_title)
                val message = getString(R.string.incompatible_qr_message)
                showPointrInitializationErrorDialog(title, message, errorCode, false)
            }
            else -> {
                Plog.e("Pointr initialization failed with state: $state")
                val title = getString(R.string.initialization_failed_title)
                val message = getString(R.string.initialization_failed_message)
                showPointrInitializationErrorDialog(title, message, errorCode)
            }
        }
    }

    /**
     * The destination is fetched first and announced, then the source, and SourcePoiHandler goes
     * on with both POIs. Either fetch failing goes to onComplete.
     */
    private fun showStaticWayfinding(poiSource: PTRMapWidgetPoiLocation, poiDestination: PTRMapWidgetPoiLocation, animationType: PTRMapAnimationType, onComplete: (String?) -> Unit) {
        Plog.v("Static wayfinding: Advertise start loading event with invalid site identifier")
        advertise(StaticWayfindingLoadingStart)

        getPoi(poiDestination, animationType,
            onSuccess = { poi ->
                Plog.v("Static wayfinding: Destination poi: $poi")

                advertise(StaticWayfindingPoiStart(poi))

                getPoi(poiSource, animationType, SourcePoiHandler(this, poi, animationType, onComplete), onComplete)
            },
            onFailure = onComplete
        )
    }

    private fun showToastMessageOnUi(
        fragment: PTRMapWidgetFragment,
        toastMessageModel: ToastMessageModel
    ) {

        fragment.showToastMessage(toastMessageModel)
    }

    /**
     * Fetches the site, then waits for the fragment to be ready to start wayfinding to the poi.
     */
    internal fun showWayfinding(
        siteId: PTRIdentifier,
        poiId: PTRIdentifier,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: (String?) -> Unit
    ) {
        Plog.v("Waiting to fetch site: $siteId")

        // A missing site reports a failure whose retry repeats this call; otherwise loading is
        // advertised and ObReadyAction runs once the fragment is ready.
        ptrSiteDataProvider.getSite(siteId) { site, error ->
            if (site == null) {
                Plog.e("Unable to get the site : ${error?.message}")

                val errorCause = error?.cause ?: ErrorCause.CouldntFetchSite

                handleSiteFailure(errorCause) {
                    showWayfinding(siteId, poiId, animationType, onComplete)
                }

                return@getSite
            }

            advertise(StartLoadingNotifier(site))

            Plog.v("Waiting fragment to be ready")
            fragmentReadyTaskHandler.handle(
                ObReadyAction(this, poiId, siteId, site, animationType, onComplete)
            )
        }
    }

    // WAYFINDING

    internal fun showWayfindingInternal(poi: Poi, animationType: PTRMapAnimationType, onComplete: (String?) -> Unit) {
        Plog.v("Waiting to calculate route")

        // Route calculation finishes before POI details are shown. An error is only logged, so
        // details are still shown and the wayfinding may start with whatever route came back.
        ptrSiteDataProvider.getRoute(poi, true) { route, error ->
            Plog.v("Route calculation finished with error: " + error?.message)

            // The completion is held in a ref, so a retry of the POI display reuses it.
            val onShowPoiCompleted = Ref.ObjectRef<(PTRBaseError?) -> Unit>()
            onShowPoiCompleted.element = ShowWayfindingPoiDisplayed(
                this, onComplete, poi, animationType, onShowPoiCompleted, route, error
            )

            Plog.v("Waiting for poi details to be ready")
            showPoiDetailsInternal(poi, animationType, onShowPoiCompleted.element)
        }
    }

    private fun showWebPageNoOp(di: DialogInterface) {
        // DO NOTHING
    }

    /**
     * Dismissing the info page tells the coordinator.
     */
    private fun showWebPageDismissed(fragment: PTRMapWidgetFragment, di: DialogInterface) {
        fragment.coordinator?.apply {
            onInfoPageDismissed()
        }
    }

    /**
     * Reverses hideWidgetComponents after loading. The cloud hides, the bottom margin follows a
     * visible car sheet, search stays hidden when disabled or while navigating or highlighting,
     * and the exit, tracking, joystick, banner and info controls follow the config. Map events are
     * handled again, listeners are told and componentsShownTaskHandler released; then the rate
     * countdown may start, a location worker is created if needed, and the notification permission
     * may be requested.
     */
    private fun showWidgetComponentsOnShown(fragment: PTRMapWidgetFragment) {
        val binding = fragment.mapWidgetBinding
        if (binding == null) {
            Plog.e("ViewBinding is null")
            return
        }

        binding.apply {
            cloudView.isVisible = false

            //set bottom margin if mark my car sheet is visible
            if (markMyCarSheet.isVisible) {
                // Uses the car details layout's measured height, so it must already have been
                // measured; the !! throws without a details layout.
                fragment.setComponentContainerBottomMargin(markMyCarSheet.binding?.markerDetailLayout!!.measuredHeight)
            }

            fragment.searchFragment?.clearSearchLayoutStack(false)

            //if search is not enabled at all
            if (!fragment.widgetConfig.isSearchEnabled || fragment.shouldHideSearchFragment) {
                fragment.searchFragment?.hide()
            }

            exitBtn.setViewVisible(fragment.widgetConfig.isExitButtonEnabled)

            mapTrackingModeChangeView.visibility = if (fragment.widgetConfig.isMapTrackingModeButtonEnabled) {
               // Hidden during a live route session even when enabled.
               if (fragment.mapFragment?.currentRouteSession == null) {
                   View.VISIBLE
               } else {
                   View.INVISIBLE
               }
            } else {
                View.INVISIBLE
            }

            // Prefers the current handler, then the one parked by hideWidgetComponents, then a new
            // one.
            fragment.mapEventsHandler =
                fragment.mapEventsHandler ?: fragment.localMapEventsHandler ?: MapEventsHandler(fragment)
            if (fragment.mapFragment?.mapEventsWorker == null) {
                fragment.mapFragment?.mapEventsWorker = MapEventsWorker(fragment)
            }

            binding.apply {
                if (fragment.widgetConfig.isBuildingLevelSelectorEnabled) {
                    fragment.coordinator?.onLevelSelectorVisibilityChanged(true)
                }

                pinControlView.visibility = if (fragment.widgetConfig.isJoystickEnabled) View.VISIBLE else View.GONE

                // The banner shows only when enabled and all six Android banner fields are
                // non-empty; without a banner configuration its visibility is left as it was.
                Pointr.getPointr()?.configurationManager?.globalConfiguration?.bannerConfiguration?.let { bannerConfig ->
                    bannerView.visibility = if (fragment.widgetConfig.isAppBannerEnabled &&
                        !bannerConfig.androidAppId.isNullOrEmpty() &&
                        !bannerConfig.androidAppIcon.isNullOrEmpty() &&
                        !bannerConfig.androidButtonTitle.isNullOrEmpty() &&
                        !bannerConfig.androidPromotionText.isNullOrEmpty() &&
                        !bannerConfig.androidAppDescription.isNullOrEmpty() &&
                        !bannerConfig.androidAppName.isNullOrEmpty()) View.VISIBLE else View.GONE
                }

                infoButton.isVisible = fragment.isInfoButtonEnabled()
            }


            // Listeners hear of the shown components before the queued updates run.
            fragment.advertise(ShowWidgetComponentsListener)
            fragment.componentsShownTaskHandler.runPendingOperations()

            fragment.handleRateExperience()

            if (fragment.widgetConfig.isPositioningEnabled &&
                fragment.mapFragment?.locationWorker == null) {
                fragment.mapFragment?.locationWorker = LocationWorker(fragment)
            }

            // On Android 13 and later, from the background executor, the notification permission
            // is requested once onboarding is done or disabled, if it was never asked, geofence
            // notifications are on and it is not yet granted.
            fragment.executor.runOnBackground {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    fragment.pointr?.apply {
                        if (!notificationPermissionAsked &&
                            fragment.isGeofenceNotificationsEnabled() &&
                            (fragment.isOnBoardingFinished() || !fragment.isOnBoardingEnabled())) {
                            fragment.pointr?.permissionManager?.apply {
                                if (!hasNotificationPermission) {
                                    fragment.postNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call restarts the 3-second timer; when it fires the selector collapses only if still
     * expanded. It runs in the view lifecycle's scope.
     */
    internal fun startAutoCollapseTimer() {
        levelSelectorViewAutoCollapseJob?.cancel()
        levelSelectorViewAutoCollapseJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(LEVEL_SELECTOR_AUTO_COLLAPSE_DELAY)

            if (levelSelectorViewModel.levelSelectorState.value.levelSelectorLayoutState == LevelSelectorLayoutState.Expanded) {
                coordinator?.onLevelSelectorCollapsed()
            }
        }
    }

    /**
     * Applies the theme to every component, sets the layout direction from the locale after
     * layout, and decides onboarding: when enabled and unfinished it starts unless the splash
     * screen is enabled; when disabled or finished the onboarding gate is released at once.
     * Finally the work waiting for a running core, such as the view setup, is released.
     */
    private fun startMapWidget() {

        mapWidgetBinding?.mapTrackingModeChangeView?.updateTheme()

        mapWidgetBinding?.bannerView?.updateTheme()

        mapWidgetBinding?.levelSelectorView?.updateTheme()

        mapWidgetBinding?.poiDetailsView?.updateTheme()

        mapWidgetBinding?.routeSummaryView?.updateTheme()

        mapWidgetBinding?.markMyCarSheet?.updateTheme()

        mapWidgetBinding?.selectFromMapSheet?.updateTheme()

        mapWidgetBinding?.routeSetupPanel?.updateTheme()

        searchFragment?.updateTheme()

        mapWidgetBinding?.pointrMapFragmentRootCoordinatorLayout?.apply {
            post {
                layoutDirection = if (context.isRtl) {
                    View.LAYOUT_DIRECTION_RTL
                } else {
                    View.LAYOUT_DIRECTION_LTR
                }
            }
        }

        val pointrInstance = pointr
        Plog.v("Starting PTRMapWidgetFragment - Current Pointr state is : " + pointrInstance?.state)

        if (isOnBoardingEnabled() && !isOnBoardingFinished()) {
            if (!isSplashScreenEnabled()) {
                handleOnBoardingStages()
            }
        } else {
            obReadyTaskHandler.runPendingOperations()
        }
        pointrRunningReadyTaskHandler.runPendingOperations { }
    }

    /**
     * repeatOnLifecycle here runs on the fragment's lifecycle, restarting the countdown each time
     * the fragment reaches STARTED and cancelling it when it stops.
     */
    private fun startRateExperienceCountDown() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(state = Lifecycle.State.STARTED){
                rateExperienceCountDown(this@PTRMapWidgetFragment)
            }
        }
    }

    /**
     * Initializes and starts the core. Without a context it reports FAILED_REGISTRATION at once.
     * With a Uri the params are built reflectively through the PTRParams constructor whose only
     * parameter is a Uri, and the !! throws if there is none. Otherwise sdkParams are used, or
     * MISSING_BASE_URL_OR_CLIENT_IDENTIFIER is reported. The params become lastPtrParamsUsed, and
     * completion runs for each non-null state the listener reports after start.
     */
    private fun tryStartPointr(completion: (state: Pointr.State) -> Unit) {
        val context = context?.applicationContext ?: return completion(Pointr.State.FAILED_REGISTRATION)
        val pointrListener = object : PointrListener {
            override fun onStateUpdated(state: Pointr.State?) {
                state?.let(completion)
            }
        }
        uri?.let {
            // Build the params through the PTRParams constructor that takes a single Uri
            val ptrParams = PTRParams::class.constructors
                .firstOrNull { it.parameters.size == 1 && it.parameters[0].type.classifier == Uri::class }!!
                .call(it)
            ptrParamsForWidgetInstance = ptrParams
            Pointr.with(context, ptrParams)
            Plog.v("Pointr initiated with provided uri")
        } ?: run {
            val ptrParams = widgetConfig.sdkParams ?: return completion(Pointr.State.MISSING_BASE_URL_OR_CLIENT_IDENTIFIER)
            ptrParamsForWidgetInstance = ptrParams
            Pointr.with(context, ptrParams)
        }

        lastPtrParamsUsed = ptrParamsForWidgetInstance

        Pointr.getPointr()?.addListener(pointrListener)
        Pointr.getPointr()?.start()
    }

    private fun updateBlueDotOverlayViewPosition() {}

    /**
     * Synchronized, so state updates enter one at a time; without a binding only an error is
     * logged, otherwise the update waits for the shown components.
     */
    @Synchronized
    fun updateLevelSelectorUiWithNewState(newState: LevelSelectorViewState) {
        val mapWidgetBinding = mapWidgetBinding ?: return Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
        componentsShownTaskHandler.handle(LevelSelectorUiUpdate(newState, this, mapWidgetBinding))
    }

    /**
     * With the loading view enabled it is shown in the theme's base color with v0-tinted progress
     * and text; otherwise it is hidden.
     */
    fun updateLoadingView() {
        if (!widgetConfig.isLoadingViewEnabled) {
            mapWidgetBinding?.onboardingLoadingScreen?.setViewVisible(visible = false)
        } else {
            mapWidgetBinding?.onboardingLoadingScreen?.setViewVisible(visible = true)
            mapWidgetBinding?.onboardingLoadingScreen?.setBackgroundColor(widgetConfig.theme.themeColor.baseColor)
            mapWidgetBinding?.loadingProgress?.indeterminateTintList = ColorStateList.valueOf(widgetConfig.theme.themeColor.v0)
            mapWidgetBinding?.loadingText?.setTextColor(widgetConfig.theme.themeColor.v0)
        }
    }

    /**
     * BLE and GPS show the banner in their own icon and color, Unknown hides it, and any other
     * source leaves it as it is.
     */
    fun updateLocationSourceBanner(sourceType: LocationSourceType) {
        when (sourceType) {
            LocationSourceType.BLE -> {
                this.showLocationSourceBanner(
                    iconRes = R.drawable.ic_bluetooth,
                    text = getString(R.string.ble),
                    colorInt = PTRTheme.defaultTheme.themeColor.v600,
                )
            }
            LocationSourceType.GPS -> {
                this.showLocationSourceBanner(
                    iconRes = R.drawable.ic_gps,
                    text = getString(R.string.gps),
                    colorInt = PTRTheme.defaultTheme.foregroundColor.v700,
                )
            }
            LocationSourceType.Unknown -> mapWidgetBinding?.locationSourceBannerContainer?.visibility = View.GONE
            else -> Unit
        }
    }

    /**
     * The mark-my-car, POI details and route summary updates share one shape: no binding logs an
     * error, a disabled feature drops the state, and the update waits for the shown components.
     */
    internal fun updateMarkMyCarUiWithNewState(newState: MarkMyCarViewState) {
        val mapWidgetBinding =
            mapWidgetBinding ?: return Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)

        if (!widgetConfig.isMarkMyCarEnabled) {
            Plog.i("Do not update the UI as mark my car is not enabled")
            return
        }

        componentsShownTaskHandler.handle(MarkMyCarUiUpdate(mapWidgetBinding, newState, this))
    }

    @Synchronized
    internal fun updatePoiDetailsUiWithNewState(poiDetailsState: PoiDetailsViewState) {
        val mapWidgetBinding =
            mapWidgetBinding ?: return Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)

        if (!widgetConfig.isPoiDetailViewEnabled) {
            Plog.i("Do not act on the poi details state as it is disabled")
            return
        }
        componentsShownTaskHandler.handle(PoiDetailsUiUpdate(poiDetailsState, this, mapWidgetBinding))
    }

    @Synchronized
    internal fun updateRouteSummaryUiWithNewState(newState: RouteSummaryViewState) {
        val mapWidgetBinding =
            mapWidgetBinding ?: return Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)

        if (!widgetConfig.isRouteSummaryEnabled) {
            Plog.i("Do not act on the route summary state as it is disabled")
            return
        }
        componentsShownTaskHandler.handle(RouteSummaryUiUpdate(newState, this, mapWidgetBinding))
    }

    /**
     * Unlike the others this one queues with no binding or feature check.
     */
    fun updateStaticWayfindingSetupUi(newState: StaticWayfindingSetupViewState) {
        componentsShownTaskHandler.handle(StaticWayfindingSetupUiUpdate(newState, this))
    }

    fun updateWayfindingUiWithNewState(newState: WayfindingViewState) {
        if (!widgetConfig.isWayfindingEnabled) {
            Plog.i("Do not act on the wayfinding state as it is disabled")
            return
        }

        componentsShownTaskHandler.handle(WayfindingUiUpdate(newState, this))
    }

    /**
     * Ends navigation, stops watching location services, and offers the rate dialog only after the
     * wayfinding view finishes hiding.
     */
    private fun wayfindingCancelledWhileInProgress() {
        this.endNavigation()
        Pointr.getPointr()?.permissionManager?.removeListener(locationServicesStateListenerForWayfinding)
        mapWidgetBinding?.wayfindingView?.hide(onComplete = { handleRateDialogAfterWayfinding() })
    }

    /**
     * Arriving at a car destination asks whether to remove the marked location; a static route
     * also clears and hides the search view.
     */
    private fun wayfindingCompleted(destinationFeature: PTRFeature?, wasStatic: Boolean) {
        this.endNavigation()
        Pointr.getPointr()?.permissionManager?.removeListener(locationServicesStateListenerForWayfinding)
        this.mapFragment?.unhighlightAllFeatures()
        this.mapWidgetBinding?.wayfindingView?.hide()
        if (destinationFeature?.isCar() == true) this.showMarkCarConfirmDeleteDialog()
        this.handleRateDialogAfterWayfinding()

        if (wasStatic) {
            searchFragment?.apply {
                clear()
                clearSearchLayoutStack()
                this.hide()
            }
        }
    }

    /**
     * Tracking-mode listeners are added to the tracking button as well as to the registry;
     * removeListener mirrors this.
     */
    fun addListener(listener: PTRListener) {
        if (listener is TrackingModeEventsListener) mapTrackingModeButton?.addListener(listener)
        ptrAdvertiser.addListener(listener)
    }

    /**
     * The alert is enqueued only after the components are shown.
     */
    fun addMapAlert(message: String, onCompletion: (() -> Unit)?) {
        componentsShownTaskHandler.handle( {
            MapWidgetNotificationDialogManager.enqueue(
                DialogRequest.PendingNotification(requireContext(), message, onCompletion)
            )
        })
    }

    internal fun advertise(op: (PTRListener) -> Unit) {
        ptrAdvertiser.advertise { op(it) }
    }

    /**
     * Nothing is advertised until setup has created the POI details handler.
     */
    internal fun advertiseSetRichModelAndShow(poiDetailsView: PoiDetailsView, poiDetailsModel: PoiDetailsModel, isFromNavigation: Boolean, origin: PTRPoiEventOrigin) {
        poiDetailsEventsHandler ?: return

        advertise { (it as? PoiDetailsEventsListener)?.setModelAndShowWithOrigin(poiDetailsView, poiDetailsModel, isFromNavigation, origin) }
    }

    /**
     * Any route tracking mode or an active live or static route hides the no-tracking toast and
     * stops. For NO_TRACKING, the existing toast is hidden only when coming from NOT_AVAILABLE,
     * and nothing new is queued; every other mode hides it and queues a toast naming the mode for
     * trackingToastDurationInMs.
     */
    internal fun advertiseTrackingModeToastMessage(trackingMode: MapTrackingMode, previousMode: MapTrackingMode) {
        if (trackingMode == MapTrackingMode.ROUTE_TRACKING
            || trackingMode == MapTrackingMode.OUTDOOR_ROUTE_TRACKING
            || trackingMode == MapTrackingMode.STATIC_ROUTE_TRACKING
            || mapFragment?.currentRouteSession != null
            || mapFragment?.currentRoute != null
        ) {
            Plog.v("Hide tracking mode toast message since we are doing wayfinding")
            hideAlwaysNoTrackingToastMessageModal()
            return
        }

        val contentString = resources.getString(trackingMode.visibleNameResourceId)
        val contentColor = widgetConfig.theme.foregroundColor.v600
        val toastMessageModel = ToastMessageModel(
            type = "TOAST_MESSAGE_TYPE_TRACKING_MODE_NO_TRACKING",
            text = contentString,
            textColor = contentColor,
            duration = trackingToastDurationInMs,
            action = { })
        when(trackingMode) {
            MapTrackingMode.NO_TRACKING -> {
                if (previousMode == MapTrackingMode.NOT_AVAILABLE) {
                    Plog.v("hide no tracking toast message if it already exists")
                    hideAlwaysNoTrackingToastMessageModal()
                    val siteNull = mapFragment?.site ?: return
                    val isUserWithinSite = mapFragment?.locationWorker?.lastCalculatedPosition?.site == siteNull
                    if (isUserWithinSite == false) {
                        Plog.v("location is not within a site. Do not show no tracking toast message")
                    }
                }
            }
            else -> {
                Plog.v("New tracking mode : ${trackingMode.name}. Hiding no tracking toast message")
                hideAlwaysNoTrackingToastMessageModal()
                queueToastMessageModel(toastMessageModel)
            }
        }
    }

    /**
     * The flag is set after endNavigation, so callbacks of a calculation still running see the
     * cancellation and drop their result.
     */
    internal fun cancelNavigation() {
        this@PTRMapWidgetFragment.endNavigation()
        isNavigationCancelled = true
    }

    /**
     * Needs the binding, because the POI view is read with !! for the listeners. Route requests in
     * the provider and the three view models are cancelled and isNavigating cleared;
     * isCalculatingNavigation is left as it is.
     */
    internal fun cancelRouteCalculation() {
        advertise {
            (it as? PoiDetailsEventsListener)?.setLoading(mapWidgetBinding?.poiDetailsView!!, false)
        }
        ptrSiteDataProvider.cancelCurrentRouteCalculation()
        isNavigating = false
        poiDetailsViewModel.cancelRouteCalculation()
        routeSummaryRefactoredViewModel.clearRoute()
        markMyCarViewModel.cancelRouteCalculation()
    }

    /**
     * Does nothing unless the fragment is added. The toast model's retry action runs this check
     * again. Example: Bluetooth switched off but BLE scanning always available with location
     * services on counts as usable, so the toast is dismissed.
     */
    internal fun checkBluetoothAvailability() {
        if (!isAdded) return
        val context = requireContext()
        val bleToast = context.bleOffToastMessageModel({ checkBluetoothAvailability() }, this)
        // Bluetooth is usable when it is on, or when BLE scanning stays available with location services on
        if (pointr?.permissionManager?.hasBluetoothPermission == true &&
            (pointr?.permissionManager?.isBluetoothServicesEnabled() == true ||
                (pointr?.permissionManager?.isLocationServicesEnabled() == true &&
                    pointr?.permissionManager?.isBleScanAlwaysEnabled() == true))
        ) {
            dismissToastMessage(bleToast)
        } else {
            queueToastMessageModel(bleToast)
        }
    }

    /**
     * Moves to the main thread, then advertises the dismissal for the toast listeners to act on.
     */
    internal fun dismissToastMessage(toastMessageModel: ToastMessageModel) {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { dismissToastMessage(toastMessageModel) }
            return
        }
        advertise(ToastMessageDismissedAction(toastMessageModel))
    }

    /**
     * Cancels route requests, hides wayfinding and advertises the end only if navigation was
     * active. The route session is aborted with the footer's progress unless it already arrived,
     * the progress being -1 without a footer. Both the live session and the static route are then
     * cleared from the map fragment.
     */
    internal fun endNavigation() {
        ptrSiteDataProvider.cancelCurrentRouteCalculation()
        mapWidgetBinding?.wayfindingView?.hide()
        if (isNavigating) {
            advertise {
                (it as? NavigationEventsListener)?.onNavigationEnded()
            }
        }
        isNavigating = false
        isCalculatingNavigation.set(false)
        poiDetailsViewModel.cancelRouteCalculation()
        routeSummaryRefactoredViewModel.clearRoute()
        markMyCarViewModel.cancelRouteCalculation()
        mapFragment?.currentRouteSession?.let { currentRouteSession ->
            if (currentRouteSession.state != RouteSessionState.Arrived) {
                Plog.v("Aborting route session while in progress: $wayfindingProgress")
                currentRouteSession.abort(wayfindingProgress)
            }
        }
        mapFragment?.currentRouteSession = null
        mapFragment?.currentRoute = null
    }

    /**
     * Zooms to the default level only when asked and currently zoomed out further. Example: zoom
     * 16 with default 18 zooms in; zoom 19 keeps the zoom. Without a map the current zoom counts
     * as 0, and without a default it is 18.
     */
    internal fun focusMapOnPoi(
        poiDetailsModel: PoiDetailsModel,
        zoomToDefault: Boolean = true,
        padding: DoubleArray = DoubleArray(4),
        onComplete: ((PTRBaseError?) -> Unit)? = null
    ) {
        val currentZoom = mapFragment?.mapLibreMap?.get()?.cameraPosition?.zoom ?: 0.0
        val defaultZoom = mapFragment?.defaultLocationZoomLevel ?: 18.0
        focusMapOnPosition(
            poiDetailsModel.poi.position,
            zoomToDefault && currentZoom < defaultZoom,
            padding,
            onComplete
        )
    }

    /**
     * Counts as a map scroll for tracking. Fails with a configuration error when the POI has no
     * level or building, or the map is gone. A POI on another level is shown there first without
     * animation at the quick-access tilt, telling the events worker of the level change; then the
     * camera jumps to the POI at the building's zoom and that tilt.
     */
    internal fun focusMapOnPoiWithTiltedMap(poi: Poi, onComplete: ((PTRBaseError?) -> Unit)? = null) {
        mapFragment?.trackingModeWorker?.handleMapScroll()
        val level = poi.position.level
        if (level == null) {
            val cause = ErrorCause.NoLevelForPosition
            Plog.e(ErrorCategory.ConfigurationErrors, cause)
            onComplete?.invoke(PTRBaseError(cause))
            return
        }
        val building = poi.position.building
        if (building == null) {
            val cause = ErrorCause.NoBuildingForPosition
            Plog.e(ErrorCategory.ConfigurationErrors, cause)
            onComplete?.invoke(PTRBaseError(cause))
            return
        }
        val map = mapFragment?.mapLibreMap?.get()
        if (map == null) {
            val cause = ErrorCause.NoBuildingZoomLevel
            Plog.e(ErrorCategory.ConfigurationErrors, cause, null, building.identifier)
            onComplete?.invoke(PTRBaseError(cause))
            return
        }
        val zoom = map.zoomLevelForBuilding(building)
        if (level != mapFragment?.mapDataWorker?.level) {
            // Switch to the POI's level first, then focus on it
            mapFragment?.mapDataWorker?.show(
                level,
                true,
                animationType = PTRMapAnimationType.none,
                tilt = quickAccessTiltAngleInDegrees
            ) { result ->
                val error = result as? PTRBaseError
                mapFragment?.mapEventsWorker?.onMapDidChangeLevel(level, false)
                if (error != null) {
                    onComplete?.invoke(error)
                } else {
                    mapFragment?.focus(
                        poi.position.lat,
                        poi.position.lon,
                        tilt = quickAccessTiltAngleInDegrees,
                        zoom = zoom,
                        padding = DoubleArray(4),
                        animated = false,
                        onComplete = onComplete ?: {}
                    )
                }
            }
            return
        }
        mapFragment?.focus(
            poi.position.lat,
            poi.position.lon,
            tilt = quickAccessTiltAngleInDegrees,
            zoom = zoom,
            padding = DoubleArray(4),
            animated = false,
            onComplete = onComplete ?: {}
        )
    }

    /**
     * Compares with the level selected in the level selector state, not the map's. A position on
     * another level shows that level first and animates in its callback; a position without a
     * level animates directly.
     */
    internal fun focusMapOnPosition(
        position: Position,
        zoomToDefault: Boolean,
        padding: DoubleArray,
        onComplete: ((PTRBaseError?) -> Unit)?
    ) {
        val positionLevel = position.level
        val selectedLevel = levelSelectorViewModel.levelSelectorState.value.models.firstOrNull { it.isSelected }?.level
        if (positionLevel != selectedLevel && positionLevel != null) {
            // Show the position's level before animating to it
            mapFragment?.show(positionLevel, false) {
                mapFragment?.animateMapViewToPosition(position, zoomToDefault, padding, onComplete ?: {})
                mapFragment?.mapEventsWorker?.onMapDidChangeLevel(positionLevel, false)
            }
        } else {
            mapFragment?.animateMapViewToPosition(position, zoomToDefault, padding, onComplete ?: {})
        }
    }

    /**
     * Internal-identifier counterpart of focusOnCoordinateByExternalIdentifier.
     */
    internal fun focusOnCoordinateByInternalIdentifier(
        siteInternalIdentifier: String,
        buildingInternalIdentifier: String?,
        levelIndex: Int?,
        latitude: Double,
        longitude: Double,
        animationType: PTRMapAnimationType,
        onComplete: ((String?) -> Unit)? = {}
    ) {
        focusOnCoordinate(
            PTRIdentifier(siteInternalIdentifier, false),
            buildingInternalIdentifier?.let { PTRIdentifier(it, false) },
            levelIndex,
            latitude,
            longitude,
            animationType,
            onComplete
        )
    }

    /**
     * The onboarding config's title when onboarding is explicitly enabled, else the client name
     * from the site manager, else an empty string.
     */
    internal val appTitle: String
        get() {
            if (widgetConfig.isOnboardingEnabled == true) {
                return widgetConfig.onBoardingConfiguration.appTitle
            }
            return pointr?.siteManager?.getClientName() ?: ""
        }

    val building: Building?
        get() = mapFragment?.building

    val lastCalculatedPosition: CalculatedPosition?
        get() = mapFragment?.locationWorker?.lastCalculatedPosition

    /**
     * On the main thread it computes directly. Elsewhere it posts a FutureTask to the main thread
     * and blocks for up to 5 seconds; a timeout or failure is logged and gives null.
     */
    val lastScreenPosition: PointF?
        get() {
            if (PointrExecutor.isUiThread()) {
                return calculateLastScreenPosition()
            }
            val task = FutureTask(Callable { calculateLastScreenPosition() })
            executor.runOnUiThread(task)
            return try {
                task.get(5L, TimeUnit.SECONDS)
            } catch (e: Exception) {
                Plog.e("Error getting blue dot screen position: $e")
                null
            }
        }

    val level: Level?
        get() = mapFragment?.level

    val site: Site?
        get() = mapFragment?.site

    internal val mapWidgetBinding: FragmentMapWidgetBinding?
        get() = _mapWidgetBinding

    internal val mapDataWorker: MapDataWorker? get() = mapFragment?.mapDataWorker

    /**
     * -1 stands for no footer view; endNavigation passes it on when aborting.
     */
    internal val wayfindingProgress: Float
        get() = mapWidgetBinding?.wayfindingView?.binding?.wayfindingFooterView?.progress ?: -1f

    // Waits for onboarding and for the widget components before running the mark-car flow
    internal fun handleMarkCarAction(onComplete: () -> Unit) {
        Plog.v("waiting onboarding to mark my car")
        // Onboarding first, then the shown components, before MarkCarCompletion runs.
        obReadyTaskHandler.handle {
            componentsShownTaskHandler.handle(MarkCarCompletion(this, onComplete))
        }
    }

    /**
     * Service listening starts only after the components are shown, with an immediate Bluetooth
     * check and tracking button refresh; handleOnStop removes the listener.
     */
    override fun handleOnResume() {
        super.handleOnResume()
        componentsShownTaskHandler.handle {
            pointr?.permissionManager?.addListener(servicesStateListener)
            checkBluetoothAvailability()
            mapTrackingModeButton?.triggerInitialState()
        }
    }

    override fun handleOnStop() {
        pointr?.permissionManager?.removeListener(servicesStateListener)
        super.handleOnStop()
    }

    /**
     * The flag makes this one-shot: it is cleared before showing, and only when the rate dialog is
     * allowed.
     */
    internal fun handleRateDialogAfterWayfinding() {
        if (shouldInvokeRateDialogOnPathFinish &&
            shouldShowRateDialog()
        ) {
            shouldInvokeRateDialogOnPathFinish = false
            showRateUsDialog()
        } else {
            Plog.w("No need to show rate dialog after wayfinding done.")
        }
    }

    /**
     * Collapses the summary, hides POI details, shows the wayfinding view if enabled and hides the
     * info, exit and tracking controls; without a binding nothing happens.
     */
    internal fun handleWayfindingStarted() {
        val binding = mapWidgetBinding ?: return
        with(binding) {

            routeSummaryView.collapse()
            poiDetailsView.hide()
            wayfindingView.isVisible = widgetConfig.isWayfindingEnabled
            infoButton.isVisible = false
            exitBtn.isVisible = false
            mapTrackingModeChangeView.isVisible = false
        }
    }

    /**
     * Nothing happens when no such toast is stored; otherwise it is dismissed and forgotten.
     */
    internal fun hideAlwaysNoTrackingToastMessageModal() {
        alwaysVisibleNoTrackingToastMessageModel ?: return
        Plog.v("Hiding always visible no tracking toast message")
        dismissToastMessage(alwaysVisibleNoTrackingToastMessageModel!!)
        alwaysVisibleNoTrackingToastMessageModel = null
    }

    internal fun hideToastMessage() {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { hideToastMessage() }
            return
        }
        mapWidgetBinding?.toastMessageCard?.isVisible = false
    }

    /**
     * May block the calling thread for up to 5 seconds through lastScreenPosition.
     */
    fun isBlueDotOnScreen() = lastScreenPosition != null

    /**
     * Same usability rule as checkBluetoothAvailability.
     */
    internal fun isBluetoothEnabled(): Boolean =
        pointr?.permissionManager?.hasBluetoothPermission == true &&
                (pointr?.permissionManager?.isBluetoothServicesEnabled() == true ||
                        (pointr?.permissionManager?.isLocationServicesEnabled() == true &&
                                pointr?.permissionManager?.isBleScanAlwaysEnabled() == true))

    /**
     * Widget config first, then the remote UI configuration; shown by default.
     */
    internal fun isInfoButtonEnabled(): Boolean =
        widgetConfig.isInfoButtonEnabled ?: userInterfaceConfiguration?.isInfoButtonEnabled ?: true

    internal fun isRateExperienceMade() = pointr?.rateExperienceState ?: false

    internal fun isRatingPopupEnabled(): Boolean = userInterfaceConfiguration?.isRatingPopupEnabled ?: true

    /**
     * Arguments are read before super.onCreate, with defaults for configuration and action; the
     * Uri may stay null. A system recreation with no params, no Uri and no core removes the
     * fragment without an error dialog. Otherwise handlePointrCore starts the widget or the core.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        widgetConfig = (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("widget_configuration", PTRMapWidgetConfiguration::class.java)
        } else {
            @Suppress("DEPRECATION")
            (arguments?.getParcelable("widget_configuration") as PTRMapWidgetConfiguration?)
        }) ?: run {
            Plog.e("Widget configuration is null. Using default configuration.")
            PTRMapWidgetConfiguration()
        }

        action = (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("widget_action", PTRMapWidgetAction::class.java)
        } else {
            @Suppress("DEPRECATION")
            (arguments?.getParcelable("widget_action") as PTRMapWidgetAction?)
        }) ?: run {
            Plog.i("Widget action is null. Using default action.")
            PTRMapWidgetFocusAction(PTRMapWidgetSiteLocation(PTRIdentifier("", false)))
        }

        uri = (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("widget_deeplink_uri", Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            (arguments?.getParcelable("widget_deeplink_uri") as Uri?)
        }) ?: run {
            Plog.i("Widget configuration is null. Using default configuration.")
            null
        }

        super.onCreate(savedInstanceState)

        val isRecreation = savedInstanceState != null
        val noConfig = widgetConfig.sdkParams == null && uri == null && pointr == null
        if (isRecreation && noConfig) {
            Plog.e("PTRMapWidgetFragment recreated with missing config (sdkParams & uri null). Removing fragment without showing initialization error.")
            parentFragmentManager.beginTransaction().remove(this).commit()
            return
        }

        handlePointrCore()
    }

    /**
     * The binding is inflated without attaching to the container, since the fragment manager
     * attaches the returned root.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        _mapWidgetBinding = FragmentMapWidgetBinding.inflate(inflater, container, false)
        return mapWidgetBinding!!.root
    }

    /**
     * The core is checked after the fragment's own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        checkPointrCore()
    }

    /**
     * Tears down in order: the wayfinding listener, dialogs and the car poll, queued route work
     * and executor jobs, analytics listeners, the data provider, then handlers, child references
     * and the binding before super. The route events handler is released before its reference is
     * dropped.
     */
    override fun onDestroyView() {
        Plog.v("--> PTRMapWidget destroy view $this")
        pointr?.permissionManager?.removeListener(locationServicesStateListenerForWayfinding)
        ptrWelcomeDialog?.dismiss()
        ptrOnBoardingDialog?.dismiss()
        pointrInitializationErrorDialog?.dismiss()
        markCarPositionWaiterJob?.cancel()
        markCarPositionWaiterJob = null
        mapDidEndLoadingTaskHandler.cancelOperations()
        executor.cancelJobs()
        removeAnalyticsListeners()
        dialog?.dismiss()
        infoPageDialog?.dismiss()
        ptrSiteDataProvider.onDestroy()
        trackingModeEventsHandler = null
        routeSummaryEventsHandler = null
        poiDetailsEventsHandler = null
        wayfindingEventsHandler = null
        routeEventsHandler?.release()
        routeEventsHandler = null
        exitButtonEventsHandler = null
        setInfoButtonEventsHandler(null)
        levelSelectorEventsHandler = null
        searchEventsHandler = null
        positionUpdatesEventsHandler = null
        mapEventsHandler = null
        searchFragment = null
        mapFragment = null
        _mapWidgetBinding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The map use timer runs once the onboarding is done, while the widget is started.
        obReadyTaskHandler.handle(MapUseTimerStarter)
    }

    /**
     * The map use timer is switched off on every stop and on again in onStart.
     */
    override fun onStop() {
        super.onStop()
        Pointr.getPointr()?.analyticsManager?.setMapUseTimerActive(false)
    }

    /**
     * Insets and the loading view are set at once; the rest waits for the widget to start on a
     * running core.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arrangeInsets()
        updateLoadingView()

        Plog.v("waiting pointr to run")
        pointrRunningReadyTaskHandler.handle {
            OnViewCreatedPost(view, this).invoke()
        }
    }

    /**
     * Resets search, the coordinator and building selections, then dispatches on the action type.
     * Each branch casts the action or location to the class matching its type, so a mismatched
     * pair throws. Unsupported wayfinding destinations and car actions without a location only
     * log; other types do nothing.
     */
    fun performAction(
        action: PTRMapWidgetAction,
        animationType: PTRMapAnimationType = PTRMapAnimationType.flyOver
    ) {
        Plog.v("Performing deeplink action: ${action.type.name}")
        // The widget's calls report null on success and a message on failure; the action's
        // listener gets an empty reason for success.
        val onComplete: (String?) -> Unit = { reason -> action.onComplete(reason ?: "") }
        searchFragment?.clearSearchLayoutStack(isUserInteraction = false)
        coordinator?.onReset()
        mapDataWorker?.resetBuildingSelections()
        when (action.type) {
            PTRMapWidgetActionType.focus -> {
                val location = (action as PTRMapWidgetFocusAction).location
                when (location.type) {
                    PTRMapWidgetLocationType.level -> {
                        Plog.v("Focusing on level")
                        location as PTRMapWidgetLevelLocation
                        this.showLevel(
                            siteId = location.siteId,
                            buildingId = location.buildingId,
                            levelIndex = location.levelIndex,
                            animationType = animationType,
                            onComplete = onComplete
                        )
                    }

                    PTRMapWidgetLocationType.building -> {
                        Plog.v("Focusing on building")
                        location as PTRMapWidgetBuildingLocation
                        this.showBuilding(
                            siteId = location.siteId,
                            buildingId = location.buildingId,
                            animationType = animationType,
                            onComplete = onComplete
                        )
                    }

                    PTRMapWidgetLocationType.poi -> {
                        Plog.v("Focusing on poi")
                        location as PTRMapWidgetPoiLocation
                        this.showPoiDetails(
                            siteId = location.siteId,
                            poiId = location.poiId,
                            animationType = animationType,
                            onComplete = onComplete
                        )
                    }

                    PTRMapWidgetLocationType.coordinate -> {
                        Plog.v("Focusing on coordinate")
                        location as PTRMapWidgetCoordinateLocation
                        this.focusOnCoordinate(
                            siteId = location.siteId,
                            buildingId = location.buildingId,
                            levelIndex = location.levelIndex,
                            latitude = location.latitude,
                            longitude = location.longitude,
                            animationType = animationType,
                            onComplete = onComplete
                        )
                    }

                    else -> {
                        location as PTRMapWidgetSiteLocation
                        Plog.v("Focusing on site")
                        this.showSite(
                            siteId = location.identifier,
                            animationType = animationType,
                            onComplete = onComplete
                        )
                    }
                }
            }

            PTRMapWidgetActionType.category -> {
                val categoryAction = (action as PTRMapWidgetCategoryAction)
                this.showPoiCategory(
                    siteId = categoryAction.site.identifier,
                    animationType = animationType,
                    categoryName = categoryAction.categoryName,
                    onComplete = onComplete
                )
            }

            PTRMapWidgetActionType.wayfinding -> {
                val destination = (action as PTRMapWidgetWayfindingAction).destination
                // Only POI destinations are navigated to here.
                if (destination.type == PTRMapWidgetLocationType.poi) {
                    destination as PTRMapWidgetPoiLocation
                    this.showWayfinding(
                        siteId = destination.siteId,
                        poiId = destination.poiId,
                        animationType = animationType,
                        onComplete = onComplete
                    )
                } else {
                    Plog.e("Unsupported destination for wayfinding")
                    return
                }
            }

            PTRMapWidgetActionType.staticWayfinding -> {
                val staticWayfindingAction = (action as PTRMapWidgetStaticWayfindingAction)
                // showStaticWayfinding returns Unit, so calculated is null exactly when there is
                // no source, which sends the action to the setup without a start point.
                val calculated = staticWayfindingAction.poiSource?.let { source ->
                    this.showStaticWayfinding(
                        poiSource = source,
                        poiDestination = staticWayfindingAction.poiDestination,
                        animationType = animationType,
                        onComplete = onComplete
                    )
                }
                if (calculated == null) {
                    this.showSetupStaticWayfinding(
                        poiLocation = staticWayfindingAction.poiDestination,
                        animationType = animationType,
                        onComplete = onComplete
                    )
                }
            }

            PTRMapWidgetActionType.mcar -> {
                val markMyCarAction = (action as PTRMapWidgetMarkMyCarAction)
                val location = getLocationForCarAction(markMyCarAction) ?: run {
                    Plog.e("Mark my car action has no location")
                    return
                }
                // A level location shows the level and honours the popup flag; a site location
                // always asks for the dialog.
                if (location.type == PTRMapWidgetLocationType.level) {
                    location as PTRMapWidgetLevelLocation
                    this.showMarkMyCarDetails(
                        siteId = location.identifier,
                        buildingId = location.buildingId,
                        levelIndex = location.levelIndex,
                        animationType = animationType,
                        shouldShowDialog = markMyCarAction.shouldShowPopup,
                        onComplete = onComplete
                    )
                } else {
                    location as PTRMapWidgetSiteLocation
                    this.showMarkMyCarDetails(
                        siteId = location.identifier,
                        buildingId = null,
                        levelIndex = null,
                        animationType = animationType,
                        shouldShowDialog = true,
                        onComplete = onComplete
                    )
                }
            }

            PTRMapWidgetActionType.car -> {
                val showMyCarAction = (action as PTRMapWidgetShowMyCarAction)
                this.showMyCarDetails(
                    siteId = showMyCarAction.site.identifier,
                    shouldShowDialog = showMyCarAction.shouldShowPopup,
                    animationType = animationType,
                    onComplete = onComplete
                )
            }

            else -> {}
        }
    }

    /**
     * During the static setup or static wayfinding only toasts flagged for it are advertised; at
     * any other time every toast is.
     */
    internal fun queueToastMessageModel(toastMessageModel: ToastMessageModel) {
        val layoutState = mapWidgetViewModel.widgetState.value.currentLayoutState

        val shouldAllow =
            !(layoutState is MapWidgetLayoutState.StaticWayfindingSetup || layoutState is MapWidgetLayoutState.StaticWayfinding)
                || toastMessageModel.availableDuringStaticWayfinding
        if (shouldAllow) {
            advertise(ToastMessageDispatcher(toastMessageModel))
        }
    }

    /**
     * Same gate, then the toast's condition is evaluated now: true advertises it for evaluation,
     * false dismisses it instead.
     */
    internal fun queueToastMessageModelWithEvaluation(toastMessageModel: ToastMessageModel) {
        val layoutState = mapWidgetViewModel.widgetState.value.currentLayoutState

        val shouldAllow =
            !(layoutState is MapWidgetLayoutState.StaticWayfindingSetup || layoutState is MapWidgetLayoutState.StaticWayfinding)
                || toastMessageModel.availableDuringStaticWayfinding
        if (shouldAllow) {
            if (toastMessageModel.condition.invoke()) {
                advertise(ToastMessageEvaluationDispatcher(toastMessageModel))
            } else {
                Plog.v("condition for the toast message with type: ${toastMessageModel.type}" +
                        "has changed - will not show again"
                )
                dismissToastMessage(toastMessageModel)
            }
        }
    }

    fun removeListener(listener: PTRListener) {
        if (listener is TrackingModeEventsListener) {
            mapTrackingModeButton?.removeListener(listener)
        }
        ptrAdvertiser.removeListener(listener)
    }

    /**
     * Only true selects ACCESSIBLE; false and null both select NORMAL.
     */
    fun setAccessibility(enable: Boolean?) {
        Pointr.getPointr()?.wayfindingManager?.let { wayfindingManager ->
            if (enable == true) {
                wayfindingManager.currentMode = WayfindingMode.ACCESSIBLE
            } else {
                wayfindingManager.currentMode = WayfindingMode.NORMAL
            }
        }
    }

    /**
     * Sets the bottom margin of the widget's bottom views container
     * @param marginBottom the new bottom margin in pixels
     * @param animated if the change is animated
     * @param duration the duration of the animation
     * @param onComplete callback to be run after change is completed (like animation ends)
     */
    fun setComponentContainerBottomMargin(
        marginBottom: Int,
        animated: Boolean = false,
        duration: Long = 0,
        onComplete: (() -> Unit)? = null
    ) {
        // Without a binding nothing changes and onComplete is not called.
        mapWidgetBinding?.bottomViewsContainer?.let { container ->
            container.setBottomMargin(marginBottom, animated, duration, onComplete)
        }
    }

    fun setInfoButtonEventsHandler(listener: InfoButtonEventsListener?) {
        this.infoButtonEventsHandler = listener
    }

    /**
     * On the main thread, the loading change waits for the fragment to be ready.
     */
    internal fun setLoading(isLoading: Boolean) {
        if (PointrExecutor.isUiThread().not()) {
            executor.runOnUiThread { setLoading(isLoading) }
            return
        }

        mapWidgetBinding?.apply {
            fragmentReadyTaskHandler.handle(SetLoadingAction(this, isLoading, this@PTRMapWidgetFragment))
        }
    }

    /**
     * Prompts the Mark My car dialog
     *
     * @param (action) Invoked via the primary action button
     * @param (dismissAction) Invoked via the secondary
     */
    internal fun showMarkMyCarDialog(
            action: ((DialogInterface) -> Unit)?,
            dismissAction: (() -> Unit)?,
    ) {
        // The primary button hands the dialog interface to action, which has to dismiss it; the
        // secondary dismisses and then runs dismissAction. The request goes through the dialog
        // manager's queue.
        val model = PtrDialogModel(
                iconDrawableResId = R.drawable.ic_parking_overlay,
                bigTextString = resources.getString(R.string.mark_your_parking_location_str),
                smallTextString = resources.getString(R.string.find_your_car_later_str),
                primaryButton = PtrDialogButtonModel(buttonText = resources.getString(R.string.mark_my_car_description_str)) { dialog, _ ->
                    action?.invoke(dialog)
                },
                secondaryButton = PtrDialogButtonModel(buttonText = resources.getString(R.string.dismiss)) { dialog, _ ->
                    dialog.dismiss()
                    dismissAction?.invoke()
                }
        )

        context?.let {
            val request = DialogRequest.MMCDialog(model, it)
            MapWidgetNotificationDialogManager.enqueue(request)
        }
    }

    internal fun showCarPositionFarFromUserPositionDialog(
            action: (() -> Unit)?,
            dismissAction: (() -> Unit)?,
    ) {
        // Built only once the fragment is ready; both buttons dismiss before their callbacks run.
        fragmentReadyTaskHandler.handle {
            val model = PtrDialogModel(iconDrawableResId = R.drawable.error_generic,
                    bigTextString = resources.getString(R.string.mmc_user_away_from_car_popup_title),
                    smallTextString = getString(R.string.mmc_user_away_from_car_popup_description),
                    primaryButton = PtrDialogButtonModel(buttonText = resources.getString(R.string.confirm_str)) { dialog, _ ->
                        dialog.dismiss()
                        action?.invoke()
                    },
                    secondaryButton = PtrDialogButtonModel(buttonText = resources.getString(R.string.rate_feedback_go_back)) { dialog, _ ->
                        dialog.dismiss()
                        dismissAction?.invoke()
                    }
            )
            context?.let {
                val request = DialogRequest.CarAwayFromUserPositionDialog(model, it)
                MapWidgetNotificationDialogManager.enqueue(request)
            }
        }
    }

    /**
     * Same permission check as the generic onboarding, with parking art, a proceed button and the
     * mark-my-car text. Without a context nothing is shown and the gate stays closed.
     */
    internal fun showMarkMyCarOnboarding() {
        ptrOnBoardingDialog?.dismiss()

        val permissionsToRequest = necessaryPermissionList

        if (permissionsToRequest.isEmpty()) {
            pointr?.onboardingState = true
            obReadyTaskHandler.runPendingOperations()
            return
        }
        val parent = context ?: return

        val onBoardingDialog = OnBoardingDialog(
                context = parent,
                appTitle = appTitle,
                topImageDrawableRes = R.drawable.ic_parking_overlay,
                title = getString(R.string.mark_your_parking_location_str),
                description = getString(R.string.mmc_onboarding_description),
                proceedButtonText = getString(R.string.proceed),
                privacyPolicyUrlString = privacyPolicyLink,
                isGeofenceNotificationsEnabled = isGeofenceNotificationsEnabled(),
                primaryButtonAction = { permissionsRequests.launch(permissionsToRequest.toTypedArray()) }
        )
        onBoardingDialog.setCancelable(false)
        onBoardingDialog.setCanceledOnTouchOutside(false)
        ptrOnBoardingDialog = onBoardingDialog

        fragmentReadyTaskHandler.handle {
            ptrOnBoardingDialog?.show()
        }
    }

    /**
     * Both buttons dismiss and run the same action; the dialog waits for onboarding.
     */
    internal fun showNoCarMarkedDialog(action: (() -> Unit)?) {
        obReadyTaskHandler.handle {
            val model = PtrDialogModel(iconDrawableResId = R.drawable.ic_parking_overlay,
                    bigTextString = resources.getString(R.string.no_car_marked_title_str),
                    smallTextString = resources.getString(R.string.no_car_marked_desc_str),
                    primaryButton = PtrDialogButtonModel(buttonText = resources.getString(R.string.explore_map)) { dialog, _ ->
                        dialog.dismiss()
                        action?.invoke()
                    },
                    secondaryButton = PtrDialogButtonModel(buttonText = resources.getString(R.string.dismiss)) { dialog, _ ->
                        dialog.dismiss()
                        action?.invoke()
                    }
            )
            context?.let {
                val request = DialogRequest.MMCDialog(model, it)
                MapWidgetNotificationDialogManager.enqueue(request)
            }
        }

    }

    /**
     * Adds to the brand view's current bottom margin rather than replacing it; without a binding
     * nothing happens.
     */
    fun setPointrBrandRelativeBottomMargin(
            marginBottom: Int, animated: Boolean,
            duration: Long,
            onComplete: (() -> Unit)?,
    ) {
        run {
            mapWidgetBinding?.brandView
        }?.let {
            addBottomMargin(
                    it, marginBottom, animated, duration, onComplete
            )
        }
    }

    /**
     * Each data state first dismisses the toasts of the other two states, then queues its own. The
     * isAdded check skips the update after detachment, where requireContext would throw.
     */
    internal fun showDataLoadMessages(ptrDataLoadState: PtrDataLoadState) {
        fragmentReadyTaskHandler.handle {
            if (isAdded.not()) return@handle

            val message = when (ptrDataLoadState) {
                PtrDataLoadState.PREPARING -> {
                    dismissToastMessage(
                            toastMessageModel = requireContext().updatingContentToastMessageModel()
                    )
                    dismissToastMessage(
                            toastMessageModel = requireContext().upToDateContentToastMessageModel()
                    )
                    requireContext().preparingContentToastMessageModel()
                }

                PtrDataLoadState.UPDATING -> {
                    dismissToastMessage(
                            toastMessageModel = requireContext().preparingContentToastMessageModel()
                    )
                    dismissToastMessage(
                            toastMessageModel = requireContext().upToDateContentToastMessageModel()
                    )
                    requireContext().updatingContentToastMessageModel()
                }

                PtrDataLoadState.UPTO_DATE -> {
                    dismissToastMessage(
                            toastMessageModel = requireContext().updatingContentToastMessageModel()
                    )
                    dismissToastMessage(
                            toastMessageModel = requireContext().preparingContentToastMessageModel()
                    )
                    requireContext().upToDateContentToastMessageModel()
                }
            }

            queueToastMessageModel(message)
        }
    }

    /**
     * On the main thread and after onboarding, the toast card is filled: tap handler, plain or
     * spannable text, image when a drawable exists, progress bar and colors. The model's
     * background color is set last and overrides the theme color. A positive duration fades the
     * card out and advertises the dismissal; zero or less keeps it until dismissed elsewhere.
     */
    internal fun showToastMessage(toastMessageModel: ToastMessageModel) {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                showToastMessage(toastMessageModel)
            }
            return
        }

        obReadyTaskHandler.handle {
            // Set onClick
            mapWidgetBinding?.toastMessageCard?.visibility = View.VISIBLE
            mapWidgetBinding?.toastMessageCard?.setOnClickListener { advertise(ToastMessageTappedNotifier(toastMessageModel)) }
            // Set text
            if (toastMessageModel.spannableText != null) {
                mapWidgetBinding?.toastMessageText?.setText(toastMessageModel.spannableText, TextView.BufferType.SPANNABLE)
            } else {
                mapWidgetBinding?.toastMessageText?.text = toastMessageModel.text
            }
            // Set theme bg color
            mapWidgetBinding?.toastMessageCard?.setCardBackgroundColor(widgetConfig.theme.backgroundColor.v1000)
            // Set Image
            mapWidgetBinding?.toastMessageImage?.visibility = View.GONE
            toastMessageModel.drawable?.let {
                mapWidgetBinding?.toastMessageImage?.setImageDrawable(it)
            }
            mapWidgetBinding?.toastMessageImage?.contentDescription = toastMessageModel.text
            mapWidgetBinding?.toastMessageImage?.visibility = if (toastMessageModel.drawable != null) View.VISIBLE else View.GONE
            // Set progress bar
            mapWidgetBinding?.toastMessageProgressBar?.visibility = if (toastMessageModel.isProgressBarVisible) View.VISIBLE else View.GONE
            mapWidgetBinding?.toastMessageProgressBar?.indeterminateTintList = ColorStateList.valueOf(widgetConfig.theme.themeColor.baseColor)
            // Set text color
            mapWidgetBinding?.toastMessageText?.setTextColor(toastMessageModel.textColor ?: widgetConfig.theme.foregroundColor.v600)
            // Set animation
            mapWidgetBinding?.toastMessageCard?.visible()
            mapWidgetBinding?.toastMessageCard?.alpha = 1f
            // Set model bg color
            mapWidgetBinding?.toastMessageCard?.setCardBackgroundColor(toastMessageModel.backgroundColor)

            advertise(ToastMessageShownNotifier(toastMessageModel))

            if (toastMessageModel.duration > 0) {
                mapWidgetBinding?.toastMessageCard?.postDelayed(toastMessageModel.duration) {
                    mapWidgetBinding?.toastMessageCard?.animateFadeOutGone(onAnimationEnd = {
                        // The toast handler runs the toast's onDismiss and shows the next one.
                        advertise(ToastMessageDismissedAction(toastMessageModel))
                    })
                }
            }
        }
    }

    enum class KeyboardVisibilityState() {
        COLLAPSED,
        EXPANDED
    }

    private var keyboardVisibilityState = KeyboardVisibilityState.COLLAPSED

    internal var isNavigatingToInitialDestination: Boolean = false

    internal var routeDistanceToFinalDestination: String? = ""

    /**
     * Adds marginBottom to the current bottom margin. Animated, it runs from the current to the
     * target value, for example 40 plus 60 up to 100 over 500 ms by default, and onComplete fires
     * on the frame reaching the target at full fraction; unanimated it adds and completes at once.
     */
    private fun addBottomMargin(
        view: View, marginBottom: Int, animated: Boolean,
        duration: Long = 500,
        onComplete: (() -> Unit)?,
    ) {

        view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            if (animated) {
                val targetMargin = bottomMargin + marginBottom
                ValueAnimator.ofInt(bottomMargin, targetMargin).apply {
                    addUpdateListener { animation: ValueAnimator ->
                        bottomMargin = animation.animatedValue as Int

                        if (animation.animatedValue == targetMargin && animation.animatedFraction == 1F) {
                            onComplete?.invoke()
                        }
                    }
                    this.duration = duration
                }.start()
            } else {
                bottomMargin += marginBottom
                onComplete?.invoke()
            }
        }
    }

    /**
     * Shown directly on the main thread rather than through the dialog manager's queue; both
     * buttons only dismiss.
     */
    internal fun showOutOfBoundsDialog() {
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread { this.showOutOfBoundsDialog() }
            return
        }

        context?.let { safeContext ->
            val ptrDialog = PTRDialog(safeContext, PTRDialog.PtrDialogModel(iconDrawableResId = R.drawable.ic_out_of_bounds,
                bigTextString = getString(R.string.out_of_bounds_title),
                smallTextString = getString(R.string.out_of_bounds_message),
                primaryButton = PTRDialog.PtrDialogButtonModel(
                    buttonText = getString(R.string.ok),
                    clickListener = { dialog, _ -> dialog.dismiss() }),
                secondaryButton = PTRDialog.PtrDialogButtonModel(
                    buttonText = getString(R.string.out_of_bounds_title),
                    clickListener = { dialog, _ -> dialog.dismiss() })))
            ptrDialog.show()
        }
    }

    /**
     * Requires the POI to have a level; the !! throws otherwise. The level is shown first and the
     * end of loading advertised with any error. A failure reports NoPoi with a retry of this call
     * and passes the error to onComplete; success waits for the shown components to run
     * PoiDetailsShowAction.
     */
    internal fun showPoiDetailsInternal(poi: Poi, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit) {
        Plog.v("waiting to focus on level")
        showLevelInternal(poi.position.level!!, animationType) { showPoiError ->
            advertise(NotifyEndLoading(showPoiError))
            if (showPoiError != null) {
                val ptrUIError = PTRUIError(showPoiError.cause)
                ptrUIError.errorIntent = ErrorIntent.SHOW_POI
                ptrUIError.setAsShowApiError(SHOW_API_STAGES.Poi) {
                    showPoiDetailsInternal(poi, animationType, onComplete)
                }

                handleFailure(PTRError.NoPoi.apply { this.ptrUIError = ptrUIError }) { _: PTRBaseError? -> onComplete(showPoiError) }
            } else {
                Plog.v("waiting to have components shown")
                // The level is shown: loading ends, which shows the components.
                advertise(NotifyDidEndLoading)
                componentsShownTaskHandler.handle(PoiDetailsShowAction(this, poi, onComplete))
            }
        }
    }

    /**
     * Binds and expands the details on the main thread; without a binding it only logs.
     */
    internal fun showPoiDetailsView(poiDetailsModel: PoiDetailsModel,
                                    origin: PTRPoiEventOrigin)
    {
        val binding = mapWidgetBinding ?: run {
            Plog.e("ViewBinding is null")
            return // early return
        }
        executor.runOnUiThread {
            bindPoiDetailsView(binding, this, poiDetailsModel, origin)
            binding.poiDetailsView.expand()
        }
    }

    /**
     * Clears the idle listener before queueing the rate dialog; requireContext means the fragment
     * must be attached.
     */
    internal fun showRateUsDialog() {
        mapWidgetBinding?.pointrMapFragmentRootCoordinatorLayout?.setUserIdleListener(null)
        MapWidgetNotificationDialogManager.enqueue(DialogRequest.RateExperience(requireContext()))
    }

    /**
     * Builds the info page Uri from the app title and map style URL, and an empty Uri shows
     * nothing. The previous dialog is closed and a new full-screen web view opened, whose
     * dismissal resets the user-interaction state of location tracking.
     */
    internal fun showWebPage() {
        val uri = InfoPageBuilder.createUri(appTitle, mapFragment?.currentStyleUrlContainer?.styleJsonUrl ?: "")
        if (uri == Uri.EMPTY) {
            Plog.e("URI is null, cannot show info page")
            return
        }

        val url = uri.toString()

        // Replace the previous dialog's listener before dismissing it
        infoPageDialog?.setOnDismissListener { }

        infoPageDialog?.dismiss()

        this.context?.let { nonNullContext ->
            infoPageDialog = FullScreenWebViewDialog(nonNullContext, url,
                isEdgeToEdgeEnabled(),
                isFullScreen())
        }
        infoPageDialog?.setOnDismissListener {
            mapFragment?.resetUserInteractionOnUserLocationTracking()
        }
        infoPageDialog?.show()
    }

    internal fun showWidgetComponents() {
        executor.runOnUiThread { showWidgetComponentsOnShown(this) }
    }

    /**
     * Starts live navigation to the target. No binding reports an error; an active navigation, or
     * a calculation already holding the flag, makes the call do nothing. The session callback then
     * checks cancellation and failure before installing the session on the main thread. onComplete
     * receives null as soon as the installation is posted, before setRouteSession runs.
     */
    internal fun startNavigation(positionAware: PositionAware, onComplete: ((Any?) -> Unit)? = null) {

        val binding = mapWidgetBinding ?: run {
            val error = PTRBaseError(ErrorCause.MapViewBindingNull)
            Plog.e(error.message)
            onComplete?.invoke(error.message)
            return
        }

        if (isNavigating) {
            Plog.v("There is already an active navigation already")
            return
        }

        isNavigationCancelled = false

        if (isCalculatingNavigation.compareAndSet(false, true)) {
            advertise(StartNavigationPoiListener(positionAware, binding))

            ptrSiteDataProvider.getRouteSession(positionAware) { routeSession, error ->

                //Cancelled while routeSession was being calculated
                if (isNavigationCancelled) {
                    isCalculatingNavigation.set(false)
                    isNavigating = false
                    onComplete?.invoke("wayfinding cancelled")
                    return@getRouteSession
                }

                advertise(RouteSessionLoadingListener(binding))

                if (error != null) {
                    coordinator?.onWayfindingFailed(error, positionAware, null, false)
                    onComplete?.invoke(error.message)
                    isCalculatingNavigation.set(false)
                    isNavigating = false
                    return@getRouteSession
                }

                // The flag is released inside this block so setRouteSession can claim it again for
                // the installation.
                executor.runOnUiThread(Runnable {
                    //Cancelled during navigation calculations
                    if (isNavigationCancelled) {
                        Plog.v("Navigation cancelled - will not set route session")
                        isCalculatingNavigation.set(false)
                        return@Runnable
                    }

                    routeSession ?: return@Runnable

                    mapFragment?.hideQuickAccessPois()

                    isCalculatingNavigation.set(false)
                    searchFragment?.hide()
                    setRouteSession(routeSession)
                })
                onComplete?.invoke(null)
            }
        }
    }

    /**
     * Static counterpart of startNavigation without a binding check; a failed route is also
     * recorded as a static wayfinding analytics event and reported to the coordinator as static.
     */
    internal fun startStaticNavigation(from: PositionAware, to: PositionAware,
                                       onComplete: ((Any?) -> Unit)? = null) {
        if (isNavigating) {
            Plog.v("There is already an active navigation already")
            return
        }

        isNavigationCancelled = false

        if (isCalculatingNavigation.compareAndSet(false, true)) {

            ptrSiteDataProvider.getRoute(from, to) { route, error ->

                //Cancelled while route was being calculated
                if (isNavigationCancelled) {
                    isCalculatingNavigation.set(false)
                    isNavigating = false
                    onComplete?.invoke("wayfinding cancelled")
                    return@getRoute
                }

                if (error != null) {
                    Pointr.getPointr()?.analyticsManager?.addStaticWayfindingEvent(
                        error.cause,
                        from, to, route)

                    coordinator?.onWayfindingFailed(error, to, from, true)
                    onComplete?.invoke(error.message)
                    isCalculatingNavigation.set(false)
                    isNavigating = false
                    return@getRoute
                }

                executor.runOnUiThread(Runnable {
                    //Cancelled during navigation calculations
                    if (isNavigationCancelled) {
                        Plog.v("Navigation cancelled - will not set route")
                        isCalculatingNavigation.set(false)
                        return@Runnable
                    }

                    route ?: return@Runnable

                    mapFragment?.hideQuickAccessPois()

                    isCalculatingNavigation.set(false)
                    searchFragment?.hide()
                    setStaticRoute(route)
                })
                onComplete?.invoke(null)
            }
        }
    }

    /**
     * Hides the overlay for a null or invalid position and then sets the no-location accessibility
     * text. A valid position sets the text in the form site.building.level.hasLevel, for example
     * Mall.North.Ground.true; the dot stays hidden when the position's level index differs from
     * the shown level's, or the position is outside the visible region.
     */
    fun updateBlueDotOverlay(position: CalculatedPosition?) {
        if(position == null){
            noBlueDotNoLocation()
            return
        }

        if (!position.isValid()) {
            noBlueDotNoLocation()
            return
        }

        //set accessibility text
        blueDotOverlayView?.contentDescription =
            "${position.site?.name ?: ""}." +
            "${position.building?.name ?: ""}." +
            "${position.level?.name ?: ""}." +
            "${position.hasLevel()}"


        val level = position.level
        if (level != null) {
            val currentLevel = mapDataWorker?.level
            if (currentLevel == null || currentLevel.index != level.index) {
                noBlueDot()
                return
            }
        }

        val map = mapFragment?.mapLibreMap?.get()
        if (map != null) {

            val projection = map.projection

            val bounds = projection.visibleRegion.latLngBounds

            val targetLatLng = LatLng(position.lat, position.lon)
            if (bounds.contains(targetLatLng)){

                updateBlueDotOverlayViewPosition()

            }else{
                noBlueDot()
            }

        }else{
            noBlueDot()
            Plog.v("MapLibreMap is null")
        }
    }

    @Synchronized
    internal fun updateWidgetUiWithNewState(newState: MapWidgetState) {
        newState.error?.let {
            Plog.e("handleError called in PTRMapWidgetFragment: " + it.cause.name)
            handleError(it)
        }

        componentsShownTaskHandler.handle(UpdateWidgetUiWithNewState(newState, this))
    }

    /**
     * Falls back from level to building to site: the narrowest target the lookup returned is
     * zoomed to once the fragment is ready. With none of them, onComplete gets the request error.
     */
    internal fun zoomToLocation(
        sid: String,
        bid: String,
        levelIndex: Int,
        point: GeoPoint,
        zoomLevel: Double,
        padding: DoubleArray,
        onComplete: (PTRBaseError?) -> Unit
    ) {

        ptrSiteDataProvider.getLevel(
            PTRIdentifier(sid, false),
            PTRIdentifier(bid, false),
            levelIndex
        ) { requestedLevel, requestedLevelBuilding, fallbackSite, requestError ->

            when {
                requestedLevel != null -> {
                    fragmentReadyTaskHandler.handle(
                        ZoomToLocationLevelAction(
                            this,
                            requestedLevel,
                            point,
                            zoomLevel,
                            padding,
                            onComplete
                        )
                    )
                    return@getLevel
                }
                requestedLevelBuilding != null -> {
                    Plog.w("Could not retrieve level: $levelIndex from building: ${requestedLevelBuilding.name}x${bid} due to: ${requestError?.cause}")

                    fragmentReadyTaskHandler.handle(
                        ZoomToLocationBuildingAction(
                            this,
                            requestedLevelBuilding,
                            point,
                            zoomLevel,
                            padding,
                            onComplete
                        )
                    )
                    return@getLevel
                }
                fallbackSite != null -> {
                    Plog.w("Could not retrieve building: ${bid} from site: ${fallbackSite.name}x${sid} due to: ${requestError?.cause}")

                    fragmentReadyTaskHandler.handle(
                        ZoomToLocationSiteAction(
                            this,
                            fallbackSite,
                            point,
                            zoomLevel,
                            padding,
                            onComplete
                        )
                    )
                    return@getLevel
                }
            }

            Plog.v("Could not retrieve site: $sid due to: $requestError")
            onComplete.invoke(requestError)
        }
    }

    public companion object {

        /**
         * These keys must match the literal strings onCreate reads.
         */
        private const val ARGS_WIDGET_ACTION = "widget_action"

        private const val ARGS_WIDGET_CONFIGURATION = "widget_configuration"

        private const val ARGS_WIDGET_DEEPLINK_URI = "widget_deeplink_uri"

        /**
         * Tag replaceWidgetFragment uses to find and remove an earlier widget.
         */
        private const val FRAGMENT_TAG = "PTRMapWidgetFragment"

        private var _theme: PTRTheme? = null
        /**
         * Stored in the companion, so every widget instance shares the theme set by the last
         * newInstance call; unset means the default theme.
         */
        internal var theme: PTRTheme
            get() = _theme ?: PTRTheme.defaultTheme
            set(value) {
                _theme = value
            }

        /**
         * Reference to the last used instance's [ptrParamsForWidgetInstance]. We keep this
         * variable static to be able to control core start and stop across multiple widget
         * instances in the same app.
         */
        var lastPtrParamsUsed: PTRParams? = null

        /**
         * Static variable to store whether Pointr core is started internally by a widget
         * fragment. Similar to [lastPtrParamsUsed] keeping track of instance start also needs
         * to be static.
         */
        internal var isPointrCoreStartedInternally: Boolean = false

        /**
         * Kept in the companion, so the onboarding dialog is shared across instances; each new
         * onboarding dismisses the previous one.
         */
        internal var ptrOnBoardingDialog: OnBoardingDialog? = null

        internal var ptrWelcomeDialog: PTRWelcomeDialog? = null

        /**
         * One-shot request read and cleared by handleRateDialogAfterWayfinding.
         */
        internal var shouldInvokeRateDialogOnPathFinish: Boolean = false

        @JvmStatic
        fun newInstance(
            fragmentManager: FragmentManager,
            containerId: Int,
            configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration(),
            location: PTRMapWidgetLocation
        ): PTRMapWidgetFragment {
            // A bare location is wrapped in a focus action.
            return newInstance(fragmentManager, containerId, configuration, PTRMapWidgetFocusAction(location))
        }

        /**
         * Creates the map widget fragment and places it in the given container.
         * @param configuration configuration for the widget. Refer to [PTRMapWidgetConfiguration]
         */
        @JvmStatic
        fun newInstance(
            fragmentManager: FragmentManager,
            containerId: Int,
            configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration(),
            action: PTRMapWidgetAction
        ): PTRMapWidgetFragment {
            // The action is also handed to the running core as deep-link values before the
            // fragment exists. The theme is set in the companion, a fresh map fragment gets a weak
            // back-reference to the widget, and the fragment is committed into the container.
            val bundle = Bundle()
            bundle.putParcelable(ARGS_WIDGET_CONFIGURATION, configuration)
            bundle.putParcelable(ARGS_WIDGET_ACTION, action)
            Pointr.getPointr()?.setDeepLinkValues(action)
            val fragment = PTRMapWidgetFragment()
            fragment.arguments = bundle
            theme = configuration.theme
            fragment.mapFragment = PTRMapFragment()
            fragment.mapFragment?.mapWidget = WeakReference(fragment)
            fragment.replaceWidgetFragment(fragmentManager, containerId)
            return fragment
        }

        @JvmStatic
        fun newInstanceWithUri(
            fragmentManager: FragmentManager,
            containerId: Int,
            configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration(),
            uri: Uri
        ): PTRMapWidgetFragment {
            // Same as newInstance, except that the Uri goes into the arguments and the core
            // receives no deep-link values here.
            val bundle = Bundle()
            bundle.putParcelable(ARGS_WIDGET_CONFIGURATION, configuration)
            bundle.putParcelable(ARGS_WIDGET_DEEPLINK_URI, uri)
            val fragment = PTRMapWidgetFragment()
            fragment.arguments = bundle
            theme = configuration.theme
            fragment.mapFragment = PTRMapFragment()
            fragment.mapFragment?.mapWidget = WeakReference(fragment)
            fragment.replaceWidgetFragment(fragmentManager, containerId)
            return fragment
        }

        /**
         * True when positioning is disabled or all four GPS and beacon tracking switches are off;
         * false when there is no positioning configuration.
         */
        internal val isPositioningDisabled: Boolean
            get() = Pointr.getPointr()
                ?.configurationManager?.globalConfiguration
                ?.positioningConfiguration?.let {
                    when {
                        !it.isEnabled -> true
                        !it.isGpsTrackingEnabledInBackground
                            && !it.isGpsTrackingEnabledInForeground
                            && !it.isBeaconTrackingEnabledInBackground
                            && !it.isBeaconTrackingEnabledInForeground -> true
                        else -> false
                    }
                } ?: false
    }
}
