package com.brabevel.ui.map.views

import android.Manifest
import android.content.DialogInterface
import android.os.Build
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.PointrExecutor
import com.brabevel.ui.map.handlers.MapEventsHandler
import com.brabevel.ui.map.helpers.PendingTasksHandler
import com.brabevel.ui.map.helpers.extensions.setViewVisible
import com.brabevel.ui.map.managers.PTRSiteDataProvider
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.maprefactor.model.LevelSelectorLayoutState
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.search.SearchFragment
import com.brabevel.ui.map.workers.LocationWorker
import com.brabevel.ui.map.workers.MapEventsWorker
import com.brabevel.ui.util.isRtl
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PTRMapWidgetFragment : PTRFragment() {

    private var localMapEventsHandler: MapEventsHandler? = null
    internal var coordinator: MapWidgetCoordinator? = null
    private var searchFragment: SearchFragment? = null
    private var mapFragment: PTRMapFragment? = null

    private lateinit var obReadyTaskHandler: PendingTasksHandler
    private lateinit var pointrRunningReadyTaskHandler: PendingTasksHandler
    private lateinit var componentsShownTaskHandler: PendingTasksHandler
    private lateinit var ptrSiteDataProvider: PTRSiteDataProvider
    private var levelSelectorViewAutoCollapseJob: Job? = null
    /**
     * In milliseconds: 4000 = 4 s.
     */
    private val LEVEL_SELECTOR_AUTO_COLLAPSE_DELAY = 4000L
    private lateinit var executor: PointrExecutor

    private lateinit var postNotificationPermissionLauncher: ActivityResultLauncher<String>

    // WAYFINDING

    private fun showWayfindingInternal(poi: Poi, animationType: PTRMapAnimationType, onComplete: ((Any) -> Unit)?) {
        Plog.v("Waiting to calculate route")

        // Route calculation finishes before POI details are shown. An error is only logged, so
        // details are still shown and the session may start with whatever route came back.
        ptrSiteDataProvider.getRoute(poi, true) { route, error ->
            Plog.v("Route calculation finished with error: " + error?.message)

            // onComplete gets the POI details result first; that result must be a Boolean, and the
            // route session starts only when it is true.
            lateinit var onShowPoiCompleted: (Any) -> Unit
            onShowPoiCompleted = { result ->
                onComplete?.let { it(result) }

                if ((result as Boolean)) {
                    // Posted to the main thread, so the session starts there whichever thread
                    // completes the POI details.
                    executor.runOnMain {
                        coordinator?.startRouteSession(poi, animationType, route)
                    }
                }
            }

            Plog.v("Waiting for poi details to be ready")
            showPoiDetailsInternal(poi, animationType, onShowPoiCompleted)
        }
    }

    private fun showWebPageNoOp(di: DialogInterface) {
        // DO NOTHING
    }

    private fun showWebPageDismissed(fragment: PTRMapWidgetFragment, di: DialogInterface) {
        fragment.coordinator?.apply {
            onInfoPageDismissed()
        }
    }

    private fun showWidgetComponentsOnShown(fragment: PTRMapWidgetFragment) {
        val binding = fragment.mapWidgetBinding
        // Without a binding, no component state is changed.
        if (binding == null) {
            Plog.e("ViewBinding is null")
            return
        }

        binding.apply {
            cloudView.isVisible = false

            //set bottom margin if mark my car sheet is visible
            if (markMyCarSheet.isVisible) {
                // Lifts the components by the sheet's measured height, which is 0 if the sheet has
                // not been measured yet.
                fragment.setComponentContainerBottomMargin(markMyCarSheet.binding?.markerDetailLayout!!.measuredHeight)
            }

            fragment.searchFragment?.clearSearchLayoutStack(false)

            //if search is not enabled at all
            if (!fragment.widgetConfig.isSearchEnabled || fragment.shouldHideSearchFragment) {
                fragment.searchFragment?.hide()
            }

            exitBtn.setViewVisible(fragment.widgetConfig.isExitButtonEnabled)

            // INVISIBLE rather than GONE keeps the button's layout space while a route session is
            // active or the button is disabled.
            mapTrackingModeChangeView.visibility = if (fragment.widgetConfig.isMapTrackingModeButtonEnabled) {
               if (fragment.mapFragment?.currentRouteSession == null) {
                   View.VISIBLE
               } else {
                   View.INVISIBLE
               }
            } else {
                View.INVISIBLE
            }

            // Keeps an existing handler and falls back to the local one, then to a new one, so
            // repeated calls never replace it.
            fragment.mapEventsHandler =
                fragment.mapEventsHandler ?: fragment.localMapEventsHandler ?: MapEventsHandler(fragment)
            // Workers are created once; later calls reuse them.
            if (fragment.mapFragment?.mapEventsWorker == null) {
                fragment.mapFragment?.mapEventsWorker = MapEventsWorker(fragment)
            }

            binding.apply {
                if (fragment.widgetConfig.isBuildingLevelSelectorEnabled) {
                    fragment.coordinator?.onLevelSelectorVisibilityChanged(true)
                }

                pinControlView.visibility = if (fragment.widgetConfig.isJoystickEnabled) View.VISIBLE else View.GONE

                // If there is no banner configuration, banner visibility is left as it was.
                // Otherwise the banner needs the flag and all six Android fields non-empty.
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


            fragment.advertise { }
            // Queued operations run only after the components above are set up.
            fragment.componentsShownTaskHandler.runPendingOperations()

            fragment.handleRateExperience()

            if (fragment.widgetConfig.isPositioningEnabled &&
                fragment.mapFragment?.locationWorker == null) {
                fragment.mapFragment?.locationWorker = LocationWorker(fragment)
            }

            // The notification prompt appears only on API 33+, only if it was never asked, only
            // with geofence notifications on, and only after onboarding finished or when
            // onboarding is disabled.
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

    private fun startAutoCollapseTimer() {
        // Cancelling first keeps a single timer, so each call restarts the 4 s countdown.
        levelSelectorViewAutoCollapseJob?.cancel()
        levelSelectorViewAutoCollapseJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(LEVEL_SELECTOR_AUTO_COLLAPSE_DELAY)

            // Collapses only if still expanded when the delay ends; a view-scoped job is cancelled
            // with the view.
            if (levelSelectorViewModel.levelSelectorState.value.levelSelectorLayoutState == LevelSelectorLayoutState.Expanded) {
                coordinator?.onLevelSelectorCollapsed()
            }
        }
    }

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
            // Deferred through the view's message queue before reading the context's direction.
            post {
                layoutDirection = if (context.isRtl()) {
                    View.LAYOUT_DIRECTION_RTL
                } else {
                    View.LAYOUT_DIRECTION_LTR
                }
            }
        }

        val pointrInstance = pointr
        Plog.v("Starting PTRMapWidgetFragment - Current Pointr state is : " + pointrInstance?.state)

        // With onboarding pending, stages start here only without a splash screen, and the
        // onboarding-ready tasks stay queued.
        if (isOnBoardingEnabled() && !isOnBoardingFinished()) {
            if (!isSplashScreenEnabled()) {
                handleOnBoardingStages()
            }
        } else {
            obReadyTaskHandler.runPendingOperations()
        }
        // Runs regardless of onboarding state.
        pointrRunningReadyTaskHandler.runPendingOperations { }
    }

    private fun startRateExperienceCountDown() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts each time the view returns to STARTED.
            repeatOnLifecycle(state = Lifecycle.State.STARTED){
                collectRateExperienceUpdates(this@PTRMapWidgetFragment)
            }
        }
    }
}
