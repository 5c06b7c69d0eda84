package com.brabevel.ui.map.views

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.PTRResult
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.SHOW_API_STAGES
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.ErrorIntent
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.core.wayfinding.WayfindingMode
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.helpers.extensions.gone
import com.brabevel.ui.map.helpers.extensions.visible
import com.brabevel.ui.map.managers.PTRSiteDataProvider
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewLayoutState
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewState
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewLayoutState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewState
import com.brabevel.ui.map.viewmodels.route.RouteSummaryViewModel
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.search.SearchFragment
import com.brabevel.ui.util.extensions.setAsShowApiError
import java.util.Locale

class PTRMapWidgetFragment : PTRFragment() {

    private var coordinator: MapWidgetCoordinator? = null
    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null
    private var uri: Uri? = null

    private val executor: PointrExecutor
    private lateinit var ptrSiteDataProvider: PTRSiteDataProvider

    private fun handlePointrCore() {
        if (pointr?.state == Pointr.State.RUNNING) {
            Plog.v("Pointr state is: ${pointr?.state}, starting map widget")
            startMapWidget()
        } else {
            Plog.v("Pointr is not running, current state: ${pointr?.state}")
            // Without either sdkParams or a uri there is nothing to start Pointr with, so the
            // start is not attempted.
            if (widgetConfig.sdkParams == null && uri == null) {
                Plog.e("Configuration sdkParams and uri are null, cannot start Pointr")
                showStartError(Pointr.State.MISSING_BASE_URL_OR_CLIENT_IDENTIFIER)
            } else {
                Plog.v("Pointr SDK is not running, trying to start")
                tryStartPointr { startPointrState ->
                    if (startPointrState != Pointr.State.RUNNING) {
                        Plog.e("Pointr failed to start with state: $startPointrState on try Start Pointr")
                        var errorCode: String? = null
                        // Only these four failure states map to an error code. Any other state is
                        // shown with a null code.
                        when (startPointrState) {
                            Pointr.State.FAILED_INVALID_DEEPLINK_URL -> errorCode = ErrorCause.DeepLinkInvalidToken.getErrorCode(ErrorIntent.PERFORM_QR_CODE_OPERATIONS)
                            Pointr.State.FAILED_VALIDATION -> errorCode = ErrorCause.ValidationFailed.getErrorCode()
                            Pointr.State.FAILED_REGISTRATION -> errorCode = ErrorCause.RegistrationFailed.getErrorCode()
                            Pointr.State.NO_INTERNET -> errorCode = ErrorCause.NoInternet.getErrorCode()
                            else -> {}
                        }
                        showStartError(startPointrState, errorCode)
                    } else {
                        // Records that this widget, not the host app, brought the core to RUNNING.
                        PTRMapWidgetFragment.pointrCoreStartedInternally = true
                        pointr?.deepLink?.let { deepLink ->
                            if (deepLink.isValid()) {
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
                                        // preferredLocale is read with .let rather than ?.let, so
                                        // this block also runs when it is null; this check covers
                                        // that case.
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
                                when (val actionWithResult = deepLink.actionWithResult) {
                                    is PTRResult.Success -> {
                                        actionWithResult.value.let { uriAction ->
                                            Plog.v("Deep link action: $uriAction")
                                            // The deep link action replaces the widget's action
                                            // but keeps the previous action's onComplete callback,
                                            // so whoever waits on the original action is still
                                            // notified.
                                            uriAction.onComplete = action.onComplete
                                            Plog.v("Setting map widget action to deep link action: $uriAction")
                                            action = uriAction
                                        }

                                        // set joystick and route mode accordingly
                                        widgetConfig.isJoystickEnabled =
                                            deepLink.isJoystickEnabled || widgetConfig.isJoystickEnabled
                                        // The joystick flag above can only be switched on by a
                                        // deep link, never off. The wayfinding mode, by contrast,
                                        // is always overwritten: ACCESSIBLE when the link has
                                        // accessibility on, otherwise NORMAL.
                                        pointr?.wayfindingManager?.setCurrentMode(
                                            if (deepLink.isAccessibilityOn) WayfindingMode.ACCESSIBLE
                                            else WayfindingMode.NORMAL
                                        )
                                    }

                                    is PTRResult.Failure -> {
                                        val errorCause = actionWithResult.error
                                        Plog.e(
                                            "Deep link validation failed - Code: ${errorCause.code}, " +
                                                    "Cause: ${errorCause.cause.name}, " +
                                                    "Message: ${errorCause.message}"
                                        )
                                        // When the deep link's action cannot be built, Pointr is
                                        // stopped again even though it had just reached RUNNING,
                                        // and the error is reported as an invalid deep link with
                                        // the cause's own code.
                                        pointr?.stop()
                                        showStartError(
                                            Pointr.State.FAILED_INVALID_DEEPLINK_URL,
                                            errorCause.cause.getErrorCode(
                                                ErrorIntent.PERFORM_QR_CODE_OPERATIONS
                                            ))
                                        // This return leaves the start callback early, so
                                        // startMapWidget is never posted for a failed deep link
                                        // action.
                                        return@tryStartPointr
                                    }
                                }
                            }
                        }

                        // Posted to the main looper so the map widget always starts on the UI
                        // thread, whatever thread runs this callback.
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

    fun handleReadyToCalculateRouteState(newState: StaticWayfindingSetupViewState, isDestinationSame: Boolean) {
        mapWidgetBinding?.startingPointPinView?.gone()
        // Any route calculation still in progress is cancelled before the static setup view takes
        // over.
        ptrSiteDataProvider.cancelCurrentRouteCalculation()
        mapWidgetBinding?.selectFromMapSheet?.hide()
        mapWidgetBinding?.routeSetupPanel?.hide()

        mapWidgetBinding?.staticWayfindingSetupView?.apply {
            setLoading(false)
            showWithAnimation(newState.from, newState.to, isDestinationSame, object :
                StaticWayfindingSetupViewInteractionListener {
                override fun onClose() {
                    hideWithAnimation {
                        coordinator?.onStaticSetupDismissed()
                    }
                }

                override fun onConfirm(from: FrontendLocationInfo?, to: FrontendLocationInfo?) {
                    // The route is only requested once the trackable schedule has been
                    // initialized.
                    coordinator?.onTrackableScheduleInitialized {
                        coordinator?.onRouteRequested(
                            to = to,
                            from = from,
                            isStaticRouter = true,
                            showRouteRecoveryFailedDialog = true,
                        )
                    }
                }

            })
        }
    }

    fun handleRouteSummaryBaseState(newState: RouteSummaryViewState, mapWidgetBinding: FragmentMapWidgetBinding) {
        mapWidgetBinding.routeSummaryView.setLoading(false)
        val route = newState.route
        // A poi is only used together with a route. A missing route or poi both fall through to
        // the branch that dismisses the summary.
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

    fun handleRouteSummaryLoadingState(routeSummaryViewState: RouteSummaryViewState) {
        val initialPoi = routeSummaryViewState.poi
        // Without a poi there is nothing to route to, so the summary is not put into the loading
        // state.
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
        // stateCondition reads the state when it is invoked, not when it is created, so it
        // reflects changes made after this request starts.
        routeSummaryRefactoredViewModel.onRouteRequested(initialPoi, this, stateCondition) { routeSession, error ->
            advertise(routeSummaryLoadingAction(initialPoi, routeSession, error))
        }
    }


    fun handleSelectFromMapShown() {
        userInteractionOccurred = true
        mapFragment?.trackingModeWorker?.handleMapScroll()

        // The starting point pin only appears once the sheet's show callback runs.
        mapWidgetBinding?.selectFromMapSheet?.show {
            mapWidgetBinding?.startingPointPinView?.visible()
        }
    }

    private fun handleSiteFailure(error: ErrorCause = ErrorCause.CouldntFetchSite,
                                  onLayoutInflateExtension: (() -> Unit)? = null) {
        // A site failure is always reported as PTRError.NoSite carrying the given cause, with
        // SHOW_SITE as its intent.
        val siteError = PTRError.NoSite
        siteError.ptrUIError = PTRUIError(error).apply {
            errorIntent = ErrorIntent.SHOW_SITE
            setAsShowApiError(SHOW_API_STAGES.Site, onLayoutInflateExtension)
        }
        advertise(siteFailureAction(siteError))
    }

    fun handleStaticRouteIndexUpdate(newState: WayfindingViewState) {
        newState.apply {
            // A missing static route index is passed on as -1.
            val index = currentStaticRouteIndex ?: -1
            // Nothing is updated unless both the current source position and the route are
            // present. The source position is used as the site plan index.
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
        Plog.v("Wayfinding arrived state handled in PTRMapWidgetFragment: $newState")
        // All view changes for the arrived state run on the UI thread.
        executor.runOnUiThread {
            // A previous static layout only logs here, but the search cleanup and margin reset
            // below still run.
            if (newState.previousWayfindingViewLayoutState == WayfindingViewLayoutState.Static) {
                //shouldn't happen
                Plog.w("Should not happen - arrived state does not exist for static route")

            } else {
                val session = newState.routeSession
                if (session == null) {
                    Plog.e("Route session is null on arrived state - not possible")
                    // Returning here also skips the search cleanup and margin reset below.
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
            // The bottom margin of the component container is reset to 0 once the search view is
            // hidden.
            setComponentContainerBottomMargin(0)
        }
    }
}
