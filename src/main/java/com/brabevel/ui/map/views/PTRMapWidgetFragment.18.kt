package com.brabevel.ui.map.views

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetActionType
import com.brabevel.core.management.models.deeplink.PTRMapWidgetBuildingLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetCategoryAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetCoordinateLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetFocusAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLevelLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLocationType
import com.brabevel.core.management.models.deeplink.PTRMapWidgetMarkMyCarAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetPoiLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetShowMyCarAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetSiteLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetStaticWayfindingAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetWayfindingAction
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.wayfinding.WayfindingMode
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.handlers.ExitButtonEventsHandler
import com.brabevel.ui.map.helpers.PTRHandler
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.managers.PTRSiteDataProvider
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.maprefactor.model.MapWidgetLayoutState
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.ui.map.models.events_listeners.TrackingModeEventsListener
import com.brabevel.ui.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.ui.map.views.helper_views.PTRDialog
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.info.FullScreenWebViewDialog
import com.brabevel.ui.map.views.onboarding.OnBoardingDialog
import com.brabevel.ui.map.views.search.SearchFragment
import com.brabevel.ui.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.ui.map.views.welcome_dialog.PTRWelcomeDialog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Map widget screen. Its configuration, start action and deeplink uri come from fragment
 * arguments, and work that needs the SDK or map is queued on pending task handlers until those are
 * ready.
 */
class PTRMapWidgetFragment : PTRFragment() {
    private val executor = PointrExecutor()
    private var _mapWidgetBinding: FragmentMapWidgetBinding? = null
    internal var coordinator: MapWidgetCoordinator? = null
        private set

    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null
    private var dialog: PTRDialog? = null
    private var infoPageDialog: FullScreenWebViewDialog? = null
    private var mapTrackingModeButton: PTRMapTrackingModeButton? = null
    private var pointrInitializationErrorDialog: PTRDialog? = null
    private var uri: Uri? = null

    /**
     * obReadyTaskHandler runs setupSiteListener from onStart, and pointrRunningReadyTaskHandler
     * runs onReady from onViewCreated. mapDidEndLoadingTaskHandler is the only queue cancelled in
     * onDestroyView.
     */
    private val obReadyTaskHandler = PendingTasksHandler()
    private val mapDidEndLoadingTaskHandler = PendingTasksHandler()
    private val pointrRunningReadyTaskHandler = PendingTasksHandler()
    private lateinit var ptrAdvertiser: PTRAdvertiserImpl<PTRListener>
    private lateinit var ptrSiteDataProvider: PTRSiteDataProvider
    private val locationServicesStateListenerForWayfinding: PermissionManager.Listener

    private var exitButtonEventsHandler: ExitButtonEventsHandler? by PTRHandler()
    private var infoButtonEventsHandler: InfoButtonEventsListener? by PTRHandler()

    lateinit var action: PTRMapWidgetAction

    internal lateinit var isCalculatingNavigation: AtomicBoolean

    override fun onCreate(savedInstanceState: Bundle?) {
        // Widget configuration, action and uri are all read before super.onCreate and before the
        // recreation check below, which reads widgetConfig.sdkParams and uri. API 33 and later use
        // the typed getParcelable; older versions use the deprecated untyped call with a cast.
        widgetConfig = (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("widget_configuration", PTRMapWidgetConfiguration::class.java)
        } else {
            @Suppress("DEPRECATION")
            (arguments?.getParcelable("widget_configuration") as PTRMapWidgetConfiguration?)
        }) ?: run {
            Plog.e("Widget configuration is null. Using default configuration.")
            PTRMapWidgetConfiguration()
        }

        // A missing action falls back to a focus action on a site location, so action is always
        // initialized after onCreate.
        action = (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("widget_action", PTRMapWidgetAction::class.java)
        } else {
            @Suppress("DEPRECATION")
            (arguments?.getParcelable("widget_action") as PTRMapWidgetAction?)
        }) ?: run {
            Plog.i("Widget action is null. Using default action.")
            PTRMapWidgetFocusAction(PTRMapWidgetSiteLocation(PTRIdentifier("", false)))
        }

        // The uri stays null when the argument is absent; only the log line differs from a plain
        // null.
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

        // The fragment removes itself only when it is recreated with no sdkParams, no uri and no
        // pointr. It returns before handlePointrCore, so no initialization error dialog is shown.
        // A first creation with the same missing values still goes through handlePointrCore.
        val isRecreation = savedInstanceState != null
        val noConfig = widgetConfig.sdkParams == null && uri == null && pointr == null
        if (isRecreation && noConfig) {
            Plog.e("PTRMapWidgetFragment recreated with missing config (sdkParams & uri null). Removing fragment without showing initialization error.")
            parentFragmentManager.beginTransaction().remove(this).commit()
            return
        }

        handlePointrCore()
    }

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
     * checkPointrCore runs after the base class teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        checkPointrCore()
    }

    /**
     * Listeners, dialogs, queued map-loading tasks and executor jobs are released before the
     * binding is cleared. Event handlers are reset to null so none keep references to this view.
     * The binding is nulled last, just before super.onDestroyView.
     */
    override fun onDestroyView() {
        Plog.v("--> PTRMapWidget destroy view $this")
        pointr?.permissionManager?.removeListener(locationServicesStateListenerForWayfinding)
        // Both dialogs live in the companion object and are shared by every instance, so any
        // widget's view teardown dismisses them.
        ptrWelcomeDialog?.dismiss()
        ptrOnBoardingDialog?.dismiss()
        pointrInitializationErrorDialog?.dismiss()
        mapDidEndLoadingTaskHandler.cancelOperations()
        executor.cancelJobs()
        removeAnalyticsListeners()
        dialog?.dismiss()
        infoPageDialog?.dismiss()
        ptrSiteDataProvider.onDestroy()
        setTrackingModeEventsHandler(null)
        setRouteSummaryEventsHandler(null)
        setPoiDetailsEventsHandler(null)
        setWayfindingEventsHandler(null)
        setRouteEventsHandler(null)
        setExitButtonEventsHandler(null)
        setInfoButtonEventsHandler(null)
        setLevelSelectorEventsHandler(null)
        setSearchEventsHandler(null)
        setPositionUpdatesEventsHandler(null)
        setMapEventsHandler(null)
        searchFragment = null
        mapFragment = null
        _mapWidgetBinding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        obReadyTaskHandler.handle { setupSiteListener() }
    }

    /**
     * The map use timer is switched off on every stop. It is not switched back on in onStart here.
     */
    override fun onStop() {
        super.onStop()
        Pointr.getPointr()?.analyticsManager?.setMapUseTimerActive(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Insets and the loading view are set up right away. onReady waits until the SDK reports
        // it is running.
        arrangeInsets()
        updateLoadingView()

        Plog.v("waiting pointr to run")
        pointrRunningReadyTaskHandler.handle {
            onReady(view, this)
        }
    }

    fun performAction(
        action: PTRMapWidgetAction,
        animationType: PTRMapAnimationType = PTRMapAnimationType.AnimationFlyFromTo
    ) {
        Plog.v("Performing deeplink action: ${action.type.name}")
        // Search stack, coordinator and building selections are reset before dispatch, so state
        // from the previous action does not carry into the new one.
        searchFragment?.clearSearchLayoutStack(immediately = false)
        coordinator?.onReset()
        mapDataWorker?.resetBuildingSelections()
        when (action.type) {
            PTRMapWidgetActionType.focus -> {
                // Each cast relies on action.type and location.type matching the concrete class. A
                // mismatch throws ClassCastException.
                val location = (action as PTRMapWidgetFocusAction).location
                when (location.type) {
                    PTRMapWidgetLocationType.level -> {
                        Plog.v("Focusing on level")
                        location as PTRMapWidgetLevelLocation
                        this.showLevel(
                            siteId = location.siteId,
                            buildingId = location.buildingId,
                            levelIndex = location.levelIndex,
                            animationType = animationType
                        )
                    }

                    PTRMapWidgetLocationType.building -> {
                        Plog.v("Focusing on building")
                        location as PTRMapWidgetBuildingLocation
                        this.showBuilding(
                            siteId = location.siteId,
                            buildingId = location.buildingId,
                            animationType = animationType,
                            onComplete = action.onComplete
                        )
                    }

                    PTRMapWidgetLocationType.poi -> {
                        Plog.v("Focusing on poi")
                        location as PTRMapWidgetPoiLocation
                        this.showPoiDetails(
                            siteId = location.siteId,
                            poiId = location.poiId,
                            animationType = animationType,
                            onComplete = action.onComplete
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
                            onComplete = action.onComplete
                        )
                    }

                    else -> {
                        // Any location type other than level, building, poi or coordinate is
                        // treated as a site location.
                        location as PTRMapWidgetSiteLocation
                        Plog.v("Focusing on site")
                        this.showSite(
                            siteId = location.identifier,
                            animationType = animationType,
                            onComplete = action.onComplete
                        )
                    }
                }
            }

            PTRMapWidgetActionType.category -> {
                val categoryAction = (action as PTRMapWidgetCategoryAction)
                this.showPoiCategory(
                    siteId = categoryAction.site.identifier,
                    animationType = animationType,
                    category = categoryAction.categoryName,
                    onComplete = action.onComplete
                )
            }

            PTRMapWidgetActionType.wayfinding -> {
                val destination = (action as PTRMapWidgetWayfindingAction).destination
                // Only POI destinations are supported. Any other destination logs an error and
                // returns without calling onComplete.
                if (destination.type == PTRMapWidgetLocationType.poi) {
                    destination as PTRMapWidgetPoiLocation
                    this.showWayfinding(
                        destinationSiteId = destination.siteId,
                        destinationId = destination.poiId,
                        animationType = animationType,
                        onComplete = action.onComplete
                    )
                } else {
                    Plog.e("Unsupported destination for wayfinding")
                    return
                }
            }

            PTRMapWidgetActionType.staticWayfinding -> {
                val staticWayfindingAction = (action as PTRMapWidgetStaticWayfindingAction)
                // calculated is null either when poiSource is null or when showStaticWayfinding
                // returns null. In both cases the setup flow for the same destination is shown
                // instead.
                val calculated = staticWayfindingAction.poiSource?.let { source ->
                    this.showStaticWayfinding(
                        source = source,
                        destination = staticWayfindingAction.poiDestination,
                        animationType = animationType,
                        onComplete = action.onComplete
                    )
                }
                if (calculated == null) {
                    this.showSetupStaticWayfinding(
                        destination = staticWayfindingAction.poiDestination,
                        animationType = animationType,
                        onComplete = action.onComplete
                    )
                }
            }

            PTRMapWidgetActionType.mcar -> {
                val markMyCarAction = (action as PTRMapWidgetMarkMyCarAction)
                val location = getLocationForCarAction(markMyCarAction)
                // Only a level location passes shouldShowPopup through. A site location always
                // shows the dialog and passes null building and level.
                if (location.type == PTRMapWidgetLocationType.level) {
                    location as PTRMapWidgetLevelLocation
                    this.showMarkMyCarDetails(
                        siteId = location.identifier,
                        buildingId = location.buildingId,
                        levelIndex = location.levelIndex,
                        animationType = animationType,
                        shouldShowDialog = markMyCarAction.shouldShowPopup,
                        onComplete = action.onComplete
                    )
                } else {
                    location as PTRMapWidgetSiteLocation
                    this.showMarkMyCarDetails(
                        siteId = location.identifier,
                        buildingId = null,
                        levelIndex = null,
                        animationType = animationType,
                        shouldShowDialog = true,
                        onComplete = action.onComplete
                    )
                }
            }

            PTRMapWidgetActionType.car -> {
                val showMyCarAction = (action as PTRMapWidgetShowMyCarAction)
                this.showMyCarDetails(
                    siteId = showMyCarAction.site.identifier,
                    shouldOpenTagForm = showMyCarAction.shouldShowPopup,
                    animationType = animationType,
                    onComplete = action.onComplete
                )
            }

            else -> {}
        }
    }

    /**
     * During static wayfinding setup or static wayfinding, only toasts marked
     * availableDuringStaticWayfinding are advertised. Others are silently dropped, not dismissed.
     */
    internal fun queueToastMessageModel(toastMessageModel: ToastMessageModel) {
        val layoutState = mapWidgetViewModel.widgetState.value.currentLayoutState

        val shouldAllow =
            !(layoutState is MapWidgetLayoutState.StaticWayfindingSetup || layoutState is MapWidgetLayoutState.StaticWayfinding)
                || toastMessageModel.availableDuringStaticWayfinding
        if (shouldAllow) {
            advertise {
                queueToastMessageModel(toastMessageModel)
            }
        }
    }

    /**
     * The same static wayfinding filter applies here. In addition, the condition is evaluated when
     * the toast is queued: true advertises it, false dismisses it. A toast blocked by the filter
     * is neither shown nor dismissed.
     */
    internal fun queueToastMessageModelWithEvaluation(toastMessageModel: ToastMessageModel) {
        val layoutState = mapWidgetViewModel.widgetState.value.currentLayoutState

        val shouldAllow =
            !(layoutState is MapWidgetLayoutState.StaticWayfindingSetup || layoutState is MapWidgetLayoutState.StaticWayfinding)
                || toastMessageModel.availableDuringStaticWayfinding
        if (shouldAllow) {
            if (toastMessageModel.condition.invoke()) {
                advertise {
                    queueToastMessageModelWithEvaluation(toastMessageModel)
                }
            } else {
                Plog.v("condition for the toast message with type: ${toastMessageModel.type}" +
                        "has changed - will not show again"
                )
                dismissToastMessage(toastMessageModel)
            }
        }
    }

    /**
     * Tracking mode listeners are also registered on the tracking mode button, so they are removed
     * there as well as from the advertiser.
     */
    fun removeListener(listener: PTRListener) {
        if (listener is TrackingModeEventsListener) {
            mapTrackingModeButton?.removeListener(listener)
        }
        ptrAdvertiser.removeListener(listener)
    }

    companion object {
        var ptrWelcomeDialog: PTRWelcomeDialog? = null
        internal var ptrOnBoardingDialog: OnBoardingDialog? = null
    }

    /**
     * Only true selects accessible mode; both null and false select NORMAL. Nothing happens when
     * Pointr is not available.
     */
    fun setAccessibility(enable: Boolean?) {
        Pointr.getPointr()?.wayfindingManager?.let { wayfindingManager ->
            if (enable == true) {
                wayfindingManager.setCurrentMode(WayfindingMode.ACCESSIBLE)
            } else {
                wayfindingManager.setCurrentMode(WayfindingMode.NORMAL)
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
        animated: Boolean,
        duration: Long,
        onComplete: (() -> Unit)?
    ) {
        // When the binding or container is null, for example before onCreateView or after
        // onDestroyView, nothing happens and onComplete is never called.
        mapWidgetBinding?.bottomViewsContainer?.let { container ->
            container.setBottomMargin(marginBottom, animated, duration, onComplete)
        }
    }

    internal fun setCoordinator(coordinator: MapWidgetCoordinator?) {
        this.coordinator = coordinator
    }

    internal fun setDialog(dialog: PTRDialog?) {
        this.dialog = dialog
    }

    /**
     * Set a handler for the exit button events
     *
     * @param handler the new event handler
     */
    fun setExitButtonEventsHandler(handler: ExitButtonEventsHandler?) {
        this.exitButtonEventsHandler = handler
    }

    fun setInfoButtonEventsHandler(listener: InfoButtonEventsListener?) {
        this.infoButtonEventsHandler = listener
    }

}
