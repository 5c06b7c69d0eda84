package com.brabevel.ui.map.views

import android.view.View
import androidx.core.content.ContextCompat
import com.brabevel.core.analytics.model.PTRAnalyticsEventMarkMyCarActionStatus
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.R
import com.brabevel.ui.databinding.FragmentMapWidgetBinding
import com.brabevel.ui.map.helpers.extensions.gone
import com.brabevel.ui.map.helpers.extensions.visible
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.maprefactor.model.MapWidgetLayoutState
import com.brabevel.ui.map.maprefactor.model.MapWidgetState
import com.brabevel.ui.map.maprefactor.model.MarkMyCarViewState
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.views.helper_views.PTRFragment
import com.brabevel.ui.map.views.search.SearchFragment
import com.brabevel.ui.map.views.wayfinding.MarkMyCarBottomSheet
import com.brabevel.ui.util.extensions.setSelectedImageName
import java.util.concurrent.atomic.AtomicBoolean

class PTRMapWidgetFragment : PTRFragment() {

    private var coordinator: MapWidgetCoordinator? = null
    private var isNavigating = false
    private var isNavigationCancelled = false
    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null

    private val executor = PointrExecutor()
    private val trackingToastDurationInMs = 4000L

    private var isCalculatingNavigation = AtomicBoolean(false)

    internal fun handleMMCSelectState(
        mapWidgetBinding: FragmentMapWidgetBinding,
        markMyCarSheet: MarkMyCarBottomSheet
    ) {
        // Off the UI thread this re-posts itself and returns, so the analytics event and view
        // changes only ever run once, on the UI thread.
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


    internal fun handleMMCEditState(
        mapWidgetBinding: FragmentMapWidgetBinding,
        markMyCarSheet: MarkMyCarBottomSheet
    ) {
        mapWidgetBinding.carPinView.visible()
        markMyCarSheet.hideLayer()
        markMyCarSheet.setMarkingView(true)
    }

    internal fun handleMMCSaveRequested(
        markMyCarSheet: MarkMyCarBottomSheet,
        mapWidgetBinding: FragmentMapWidgetBinding,
        newState: MarkMyCarViewState
    ) {
        // Always posted, even from the UI thread, so the save or the dialog happens after this
        // call returns.
        executor.runOnUiThread {
            if (markMyCarSheet.isUserPositionFarAwayFromCarLocation()) {
                showCarPositionFarFromUserPositionDialog(
                    action = {
                        saveMarkCarPosition(markMyCarSheet, mapWidgetBinding, newState)
                    },
                    dismissAction = {
                        coordinator?.onMarkMyCarEditModeModified(
                            "marking_view", MapWidgetLayoutState.MapWidgetState()
                        )
                    }
                )
                // Without this return the position would be saved straight away, without waiting
                // for the user to confirm in the dialog.
                return@runOnUiThread
            }
            saveMarkCarPosition(markMyCarSheet, mapWidgetBinding, newState)
        }
    }

    internal fun handleMMCCleared(
        markMyCarSheet: MarkMyCarBottomSheet,
        mapWidgetBinding: FragmentMapWidgetBinding
    ) {
        // Car features are removed from the map only while a car feature exists; this check has to
        // run before the feature is cleared below.
        Pointr.getPointr()?.myCarFeature?.let {
            mapFragment?.removeCarFeatures()
        }
        Pointr.getPointr()?.myCarFeature = null
        mapWidgetBinding.carPinView.gone()
        queueToastMessageModel(
            ToastMessageModel(
                toastMessageType = "TOAST_MESSAGE_TYPE_MARK_MY_CAR_CLEARED_MODE",
                text = resources.getString(R.string.my_car_location_cleared_str),
                iconResId = context?.let { context ->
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
                toastIconColorResId = theme.foregroundColor.v600,
                durationMs = trackingToastDurationInMs,
                priority = 50,
                onDismiss = {}
            )
        )
        markMyCarSheet.hideLayer()
        coordinator?.onCloseMarkMyCar(null)
    }

    internal fun handleMMCHidden(
        markMyCarSheet: MarkMyCarBottomSheet,
        mapWidgetBinding: FragmentMapWidgetBinding
    ) {
        markMyCarSheet.hide(animate = false)
        mapWidgetBinding.carPinView.gone()
        markMyCarSheet.showLayer()
        coordinator?.onMarkMyCarSheetDismissed()
    }


    internal fun handleMapWidgetPoiDetailsState(currentLayoutState: MapWidgetLayoutState) {
        // A hard cast: any state other than PoiDetails throws here, unlike the safe casts in the
        // wayfinding handlers.
        val poiDetailsState = currentLayoutState as MapWidgetLayoutState.PoiDetails
        Plog.v("MapWidget changed to poi details state")
        val poiDetailsModel = poiDetailsState.poiDetailsModel
        // Search history is discarded only when the poi was opened from the map, not from search.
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
        // The null-safe calls above are no-ops without a binding; here the method logs and stops
        // before advertising or moving the camera.
        val binding = mapWidgetBinding ?: run {
            Plog.e(
                ErrorCategory.InternalError, ErrorCause.MapViewBindingNull
            )
            return
        }
        val poiLevelId = poiDetailsModel.poi.position.level
        val worker = mapFragment?.locationWorker
        val userPosition = worker?.lastCalculatedPosition
        // With no known user position this is null, so the poi counts as on the user's level only
        // if its level is null too.
        val userLevelId = if (mapFragment != null && worker != null && userPosition != null) {
            userPosition.level
        } else null
        val isInUserPositionLevel = poiLevelId == userLevelId

        advertise { navigationUi ->
            navigationUi.onOpenPoiDetails(
                poiDetailsModel,
                binding,
                isInUserPositionLevel,
            )
        }

        // Only flyOver tilts the map; every other animation type uses the standard focus with all
        // four padding values at 0.0.
        when (focusType) {
            PTRMapAnimationType.flyOver -> {
                Plog.v("Focusing map on poi: ${poiDetailsModel.poi} with tilted map")
                focusMapOnPoiWithTiltedMap(poiDetailsModel.poi)
            }

            else -> {
                Plog.v("Focusing map on poi with standard animation")
                focusMapOnPoi(
                    poiDetailsModel = poiDetailsModel,
                    animate = true,
                    doubleArrayOf(0.0, 0.0, 0.0, 0.0)
                )
            }
        }

        Plog.v("Showing poi details view for poi: ${poiDetailsModel.poi.name} with origin: $origin")
    }

    internal fun handleMapWidgetStaticWayfindingState(currentLayoutState: MapWidgetLayoutState) {
        val currentState = currentLayoutState as? MapWidgetLayoutState.StaticWayfinding
        if (currentState == null) {
            Plog.v("Could not start wayfinding, current state is not Wayfinding")
            return
        }

        startStaticNavigation(currentState.from, currentState.destination)
    }

    internal fun handleMapWidgetStaticWayfindingWithRouteState(route: Route?) {
        // With no route, the widget leaves wayfinding and both flags are reset so a new route
        // calculation can begin.
        if (route == null) {
            coordinator?.onWayfindingDismissed()
            isCalculatingNavigation.set(false)
            isNavigating = false
            return
        }
        // Highlighting is posted to the UI thread, so it can run after the quick access pois are
        // hidden and the static route is set below.
        executor.runOnUiThread {
            val termination = route.destination
            // Only endpoints that are PTRFeature get a selected image and a highlight; other kinds
            // of source or destination are skipped.
            val destinationFeature = if (termination is PTRFeature) termination else null
            val source = route.source
            val sourceFeature = if (source is PTRFeature) source else null
            if (destinationFeature != null) {
                mapFragment?.apply {
                    destinationFeature.setSelectedImageName("image_selected_ptr")
                    highlightFeature(feature = destinationFeature)
                }
            }

            if (sourceFeature != null) {
                mapFragment?.apply {
                    sourceFeature.setSelectedImageName("image_static_source_ptr")
                    highlightFeature(feature = sourceFeature)
                }
            }
        }

        mapFragment?.hideQuickAccessPois()
        // The route has arrived, so the calculation is over, and any earlier cancellation no
        // longer applies to this route.
        isCalculatingNavigation.set(false)
        isNavigationCancelled = false
        searchFragment?.hide()

        setStaticRoute(route = route)
    }

    internal fun handleMapWidgetWayfindingState(
        currentLayoutState: MapWidgetLayoutState,
    ) {
        val currentState = currentLayoutState as? MapWidgetLayoutState.Wayfinding
        if (currentState == null) {
            Plog.v("Could not start wayfinding, current state is not Wayfinding")
            return
        }
        val destination = currentState.destination
        if (destination != null) {
            startNavigation(destination)
        } else {
            // A wayfinding state without a destination is dismissed, and nothing is navigated.
            Plog.e("The current state does not have a feature to navigate to, will revert to previous state")
            coordinator?.onWayfindingDismissed()
        }
    }

    internal fun handleMapWidgetBaseState(
        newState: MapWidgetState
    ) {
        // Any running navigation and route calculation are stopped before the base layout is
        // restored.
        cancelNavigation()
        cancelRouteCalculation()
        mapWidgetBinding?.mapTrackingModeChangeView?.apply {
            visibility =
                if (widgetConfig.isMapTrackingModeButtonEnabled) View.VISIBLE else View.GONE
        }

        mapFragment?.unhighlightAllFeatures()
        mapWidgetBinding?.routeSummaryView?.collapse()
        Plog.v("Previous map widget state: ${newState.previousLayoutState?.javaClass?.simpleName}")
        // Returning from Base or Info simply shows search; any other state restores the last
        // active search screen.
        if (newState.previousLayoutState == MapWidgetLayoutState.Base || newState.previousLayoutState == MapWidgetLayoutState.Info) {
            searchFragment?.show()
        } else {
            searchFragment?.redirectToLastActiveState(ignoreCurrentState = false)
        }

        if (!widgetConfig.isSearchEnabled) {
            setComponentContainerBottomMargin(0)
        }

        coordinator?.onLevelSelectorVisibilityChanged(true)

        // The poi details view is hidden only when leaving the PoiDetails state.
        if (newState.previousLayoutState is MapWidgetLayoutState.PoiDetails) {
            mapWidgetBinding?.poiDetailsView?.hide()
        }
    }
}
