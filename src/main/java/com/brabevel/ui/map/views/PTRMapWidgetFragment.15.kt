package com.brabevel.ui.map.views

import android.content.res.ColorStateList
import android.net.Uri
import android.view.View
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.ui.R
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import com.brabevel.ui.map.maprefactor.model.LevelSelectorViewState
import com.brabevel.ui.map.maprefactor.model.LocationSourceType
import com.brabevel.ui.map.maprefactor.model.MarkMyCarViewState
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewState
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewState
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewState
import com.brabevel.ui.map.models.MapTrackingMode
import com.brabevel.ui.map.models.PTRTheme
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.models.events_listeners.TrackingModeEventsListener
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.notificationDialog.DialogRequest
import com.brabevel.ui.map.views.notificationDialog.MapWidgetNotificationDialogManager
import com.brabevel.ui.map.views.poi.PoiDetailsView
import com.brabevel.ui.map.views.search.SearchFragment
import com.brabevel.ui.map.views.tracking_mode.PTRMapTrackingModeButton

class PTRMapWidgetFragment : PTRFragment() {

    private var ptrAdvertiser = PTRAdvertiserImpl<PTRListener>()

    private val componentsShownTaskHandler = PendingTasksHandler()

    private var mapFragment: PTRMapFragment? = null

    private var ptrParamsForWidgetInstance: PTRParams? = null

    private var isNavigationCancelled = false

    private var uri: Uri? = null
    private var searchFragment: SearchFragment? = null
    private var mapTrackingModeButton: PTRMapTrackingModeButton? = null

    /**
     * Starts the SDK and reports each state update from Pointr to completion, so completion can
     * run more than once. A detached fragment has no context and reports FAILED_REGISTRATION at
     * once.
     */
    private fun tryStartPointr(completion: (state: Pointr.State) -> Unit) {
        val context = context?.applicationContext ?: return completion(Pointr.State.FAILED_REGISTRATION)
        val pointrListener = object : Pointr.Listener {
            override fun onStateUpdated(state: Pointr.State) {
                completion(state)
            }
        }
        // A set uri takes precedence over widgetConfig.sdkParams. The reflective lookup throws if
        // PTRParams has no constructor whose single parameter is a Uri.
        uri?.let {
            // Build the params through the PTRParams constructor that takes a single Uri
            val ptrParams = PTRParams::class.constructors
                .firstOrNull { it.parameters.size == 1 && it.parameters[0].type.classifier == Uri::class }!!
                .call(it)
            ptrParamsForWidgetInstance = ptrParams
            Pointr.with(context, ptrParams)
            Plog.v("Pointr initiated with provided uri")
        } ?: run {
            // With neither a uri nor sdkParams, Pointr is not configured and completion gets
            // MISSING_BASE_URL_OR_CLIENT_IDENTIFIER.
            val ptrParams = widgetConfig.sdkParams ?: return completion(Pointr.State.MISSING_BASE_URL_OR_CLIENT_IDENTIFIER)
            ptrParamsForWidgetInstance = ptrParams
            Pointr.with(context, ptrParams)
        }

        // This is shared by every widget instance, so the fragment that started Pointr last
        // decides its value.
        lastPtrParamsUsed = ptrParamsForWidgetInstance

        // The listener is added before start so that state changes raised by start reach
        // completion. If getPointr() is null, nothing starts and completion is never called.
        Pointr.getPointr()?.addListener(pointrListener)
        Pointr.getPointr()?.start()
    }

    private fun updateBlueDotOverlayViewPosition() {}

    @Synchronized
    fun updateLevelSelectorUiWithNewState(newState: LevelSelectorViewState) {
        // The binding is captured here, so a deferred task updates the binding that existed at
        // call time even if the view is later recreated.
        val mapWidgetBinding = mapWidgetBinding ?: return Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
        // All UI updates go through componentsShownTaskHandler, so they share whatever ordering or
        // deferral that handler applies.
        componentsShownTaskHandler.handle {
            mapWidgetBinding.levelSelector.update(newState)
        }
    }

    fun updateLoadingView() {
        if (!widgetConfig.isLoadingViewEnabled) {
            mapWidgetBinding?.onboardingLoadingScreen?.setViewVisible(isVisible = false)
        } else {
            mapWidgetBinding?.onboardingLoadingScreen?.setViewVisible(isVisible = true)
            mapWidgetBinding?.onboardingLoadingScreen?.setBackgroundColor(widgetConfig.theme.themeColor.baseColor)
            mapWidgetBinding?.loadingProgress?.indeterminateTintList = ColorStateList.valueOf(widgetConfig.theme.themeColor.v0)
            mapWidgetBinding?.loadingText?.setTextColor(widgetConfig.theme.themeColor.v0)
        }
    }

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
            // Unknown hides the banner. Any other source leaves the banner as it is.
            LocationSourceType.Unknown -> mapWidgetBinding?.locationSourceBannerContainer?.visibility = View.GONE
            else -> Unit
        }
    }

    fun updateMarkMyCarUiWithNewState(newState: MarkMyCarViewState) {
        val mapWidgetBinding =
            mapWidgetBinding ?: return Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)

        // The binding is checked before the feature flag, so a missing binding is logged as an
        // error even when the feature is off.
        if (!widgetConfig.isMarkMyCarEnabled) {
            Plog.i("Do not update the UI as mark my car is not enabled")
            return
        }

        componentsShownTaskHandler.handle {
            mapWidgetBinding.markMyCarView.update(newState)
        }
    }

    @Synchronized
    fun updatePoiDetailsUiWithNewState(poiDetailsState: PoiDetailsViewState) {
        val mapWidgetBinding =
            mapWidgetBinding ?: return Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)

        if (!widgetConfig.isPoiDetailViewEnabled) {
            Plog.i("Do not act on the poi details state as it is disabled")
            return
        }
        componentsShownTaskHandler.handle {
            mapWidgetBinding.poiDetails.update(poiDetailsState)
        }
    }

    @Synchronized
    fun updateRouteSummaryUiWithNewState(newState: RouteSummaryViewState) {
        val mapWidgetBinding =
            mapWidgetBinding ?: return Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)

        if (!widgetConfig.isRouteSummaryEnabled) {
            Plog.i("Do not act on the route summary state as it is disabled")
            return
        }
        componentsShownTaskHandler.handle {
            mapWidgetBinding.routeSummaryView.update(newState)
        }
    }

    /**
     * Unlike the other updates, there is no feature flag check here. The binding is read when the
     * task runs, not when the call is made.
     */
    fun updateStaticWayfindingSetupUi(newState: StaticWayfindingSetupViewState) {
        componentsShownTaskHandler.handle {
            mapWidgetBinding?.staticWayfindingSetupView?.update(newState)
        }
    }

    fun updateWayfindingUiWithNewState(newState: WayfindingViewState) {
        if (!widgetConfig.isWayfindingEnabled) {
            Plog.i("Do not act on the wayfinding state as it is disabled")
            return
        }

        componentsShownTaskHandler.handle {
            mapWidgetBinding?.wayfindingView?.update(newState)
        }
    }

    private fun wayfindingCancelledWhileInProgress() {
        this.endNavigation()
        Pointr.getPointr()?.permissionManager?.removeListener(locationServicesStateListenerForWayfinding)
        // The rate dialog waits for the hide animation to finish. When wayfinding completes, it is
        // shown without waiting.
        mapWidgetBinding?.wayfindingView?.hide(completion = { handleRateDialogAfterWayfinding() })
    }

    private fun wayfindingCompleted(destinationFeature: PTRFeature?, wasStatic: Boolean) {
        this.endNavigation()
        Pointr.getPointr()?.permissionManager?.removeListener(locationServicesStateListenerForWayfinding)
        this.mapFragment?.unhighlightAllFeatures()
        this.mapWidgetBinding?.wayfindingView?.hide()
        // Arriving at a car feature asks whether the marked car should be removed.
        if (destinationFeature?.isCar == true) this.showMarkCarConfirmDeleteDialog()
        this.handleRateDialogAfterWayfinding()

        // Only static wayfinding clears and hides search, including its layout stack.
        if (wasStatic) {
            searchFragment?.apply {
                clear()
                clearSearchLayoutStack()
                this.hide()
            }
        }
    }

    fun addListener(listener: PTRListener) {
        // Tracking mode listeners also go to the button when it exists. Without the button, only
        // the advertiser receives them.
        if (listener is TrackingModeEventsListener) mapTrackingModeButton?.addListener(listener)
        ptrAdvertiser.addListener(listener)
    }

    fun addMapAlert(message: String, onCompletion: (() -> Unit)?) {
        componentsShownTaskHandler.handle( {
            // requireContext() is evaluated when the task runs and throws if the fragment is
            // detached by then.
            MapWidgetNotificationDialogManager.enqueue(
                DialogRequest.PendingNotification(requireContext(), message, onCompletion)
            )
        })
    }

    internal fun advertise(op: (PTRListener) -> Unit) {
        ptrAdvertiser.advertise { op(it) }
    }

    internal fun advertiseSetRichModelAndShow(poiDetailsView: PoiDetailsView, poiDetailsModel: PoiDetailsModel, isFromNavigation: Boolean, origin: PTRPoiEventOrigin) {
        // Nothing is shown when no POI details events handler is set.
        poiDetailsEventsHandler ?: return

        advertise { poiDetailsView.setRichModelAndShow(poiDetailsModel, isFromNavigation, origin) }
    }

    internal fun advertiseTrackingModeToastMessage(trackingMode: MapTrackingMode, previousMode: MapTrackingMode) {
        // During any kind of route tracking, or while a route or route session exists, the
        // tracking toast is hidden instead of shown.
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
            contentText = contentString,
            contentColor = contentColor,
            durationInMs = trackingToastDurationInMs,
            alpha = 50,
            clickCallBack = { })
        // NO_TRACKING never queues the toast. It only clears an existing toast when the previous
        // mode was NOT_AVAILABLE.
        when(trackingMode) {
            MapTrackingMode.NO_TRACKING -> {
                if (previousMode == MapTrackingMode.NOT_AVAILABLE) {
                    Plog.v("hide no tracking toast message if it already exists")
                    hideAlwaysNoTrackingToastMessageModal()
                    // With no site loaded, the within-site check is skipped.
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

    internal fun cancelNavigation() {
        // Navigation is ended before the cancelled flag is set. The flag is never reset in this
        // class.
        this@PTRMapWidgetFragment.endNavigation()
        isNavigationCancelled = true
    }

    companion object {
        var lastPtrParamsUsed: PTRParams? = null
    }
}
