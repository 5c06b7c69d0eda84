/*
 * Turns map widget UI callbacks and position changes into transitions for seven separate view
 * states: the map widget layout, the POI details sheet, the level selector, the wayfinding view,
 * the route summary, mark-my-car and static wayfinding setup. Almost every handler follows one
 * pattern. It wraps its input in an event, passes that event and the view model's current state
 * value to the matching provider's nextState, and writes the result back through the view model's
 * update method. Many handlers send one input to two or more of these state machines. Several
 * compute the map widget's next state first, so that its resulting layout decides whether the POI
 * sheet or mark-my-car must be re-shown, and publish the widget state last. Guards at the top of
 * the dismiss handlers read the current layout and return early when the panel is already gone, so
 * repeated dismiss callbacks change nothing.
 */
package com.brabevel.ui.map.maprefactor.coordinator

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiDetailViewEvent
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.session.RouteSession
import com.brabevel.ui.map.maprefactor.model.LevelSelectorEvent
import com.brabevel.ui.map.maprefactor.model.LevelSelectorViewState
import com.brabevel.ui.map.maprefactor.model.MapWidgetEvent
import com.brabevel.ui.map.maprefactor.model.MapWidgetLayoutState
import com.brabevel.ui.map.maprefactor.model.MapWidgetState
import com.brabevel.ui.map.maprefactor.model.MarkMyCarEvent
import com.brabevel.ui.map.maprefactor.model.MarkMyCarViewState
import com.brabevel.ui.map.maprefactor.model.PoiDetailsEvent
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewLayoutState
import com.brabevel.ui.map.maprefactor.model.PoiDetailsViewState
import com.brabevel.ui.map.maprefactor.model.RouteSummaryEvent
import com.brabevel.ui.map.maprefactor.model.RouteSummaryViewState
import com.brabevel.ui.map.maprefactor.model.SelectFromMapEvent
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupEvent
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewLayoutState
import com.brabevel.ui.map.maprefactor.model.StaticWayfindingSetupViewState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewEvent
import com.brabevel.ui.map.maprefactor.model.WayfindingViewLayoutState
import com.brabevel.ui.map.maprefactor.model.WayfindingViewState
import com.brabevel.ui.map.maprefactor.provider.LevelSelectorStateProvider
import com.brabevel.ui.map.maprefactor.provider.MapWidgetStateProvider
import com.brabevel.ui.map.maprefactor.provider.MarkMyCarStateProvider
import com.brabevel.ui.map.maprefactor.provider.PoiDetailsStateProvider
import com.brabevel.ui.map.maprefactor.provider.RouteSummaryStateProvider
import com.brabevel.ui.map.maprefactor.provider.StaticWayfindingSetupStateProvider
import com.brabevel.ui.map.maprefactor.provider.WayfindingStateProvider
import com.brabevel.ui.map.maprefactor.viewmodel.LevelSelectorViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.MapWidgetViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.MarkMyCarViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.PoiDetailsViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.RouteSummaryRefactoredViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.StaticWayfindingSetupViewModel
import com.brabevel.ui.map.maprefactor.viewmodel.WayfindingViewModel
import com.brabevel.ui.map.models.PTRMapViewBounds
import com.brabevel.ui.map.models.PTRSearchAction
import com.brabevel.ui.map.models.PTRSearchLayoutState
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.RouteSummaryViewEvent
import com.brabevel.ui.map.models.events_listeners.StaticWayfindingSetupEventsListener
import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment

/**
 * The coordinator keeps no view state of its own. The seven view models hold the current states,
 * and each handler reads them fresh at call time, so a handler's outcome depends on whatever
 * earlier handlers have already written back.
 */
class MapWidgetCoordinator(
    internal val mapWidgetViewModel: MapWidgetViewModel,
    internal val poiDetailsViewModel: PoiDetailsViewModel,
    internal val levelSelectorViewModel: LevelSelectorViewModel,
    internal val wayfindingViewModel: WayfindingViewModel,
    internal val routeSummaryRefactoredViewModel: RouteSummaryRefactoredViewModel,
    internal val markMyCarViewModel: MarkMyCarViewModel,
    internal val staticWayfindingSetupViewModel: StaticWayfindingSetupViewModel
) {
    /**
     * There is one provider per view model, created together with the coordinator. Each handler
     * below asks the provider that matches a view model for that view model's next state, then
     * hands the result back to the same view model.
     */
    internal val mapWidgetStateProvider = MapWidgetStateProvider()
    internal val poiDetailsStateProvider = PoiDetailsStateProvider()
    internal val levelSelectorStateProvider = LevelSelectorStateProvider()
    internal val wayfindingStateProvider = WayfindingStateProvider()
    internal val routeSummaryStateProvider = RouteSummaryStateProvider()
    internal val markMyCarStateProvider = MarkMyCarStateProvider()
    internal val staticWayfindingSetupStateProvider = StaticWayfindingSetupStateProvider()

    /**
     * Sheet dismissed - Called when the PoiDetailsView sheet is pulled down and dismissed
     */
    fun onPoiDetailDismissed() {
        // When the sheet's layout is already Hidden, neither the POI details state nor the map
        // widget state is touched, so a second dismiss for the same sheet is a no-op.
        if (poiDetailsViewModel.poiDetailsState.value.poiDetailLayoutState == PoiDetailsViewLayoutState.Hidden) {
            Plog.v("PoiDetailsView is already hidden, no need to dismiss")
            return
        }

        // The sheet is closed first. The map widget then gets its own Dismissed event, computed
        // from the widget state as it stands at that point.
        val poiDetailsEvent = PoiDetailsEvent.Dismissed
        val nextState = poiDetailsStateProvider.nextState(
            poiDetailsEvent,
            poiDetailsViewModel.poiDetailsState.value
        )
        poiDetailsViewModel.updatePoiDetailsState(nextState)

        val mapWidgetEvent = MapWidgetEvent.Dismissed
        val mapWidgetState = mapWidgetStateProvider.nextState(
            mapWidgetEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapWidgetState)
    }

    /**
     * Level selected from LevelSelector - Called when user selects a level
     */
    fun onLevelSelectionUpdated(level: Level?, userLevel: Boolean, selected: Boolean) {
        // The level selector and the map widget receive the same level. A null level is passed
        // through unchanged to both events.
        val event = LevelSelectorEvent.LevelSelectionUpdated(level, userLevel, selected)
        val nextState = levelSelectorStateProvider.nextState(
            event,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(nextState)

        val mapWidgetEvent = MapWidgetEvent.LevelSelected(level)
        val mapWidgetState = mapWidgetStateProvider.nextState(
            mapWidgetEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapWidgetState)
    }

    /**
     * Level data updated - Called when level data changes in LevelSelector (changes directly from the level selector)
     */
    fun onLevelDataUpdated(levelViewModels: List<LevelViewModel>) {
        // Replaces the level selector's level list with the given models. The map widget state is
        // not involved.
        val event = LevelSelectorEvent.LevelDataUpdated(levelViewModels)
        val nextState = levelSelectorStateProvider.nextState(
            event,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(nextState)
    }

    /**
     * Level map selector clicked - Called when user clicks on the level selector
     */
    fun onLevelSelectorClicked() {
        // A tap on the selector only affects the level selector state. The map widget's selected
        // level changes later, through onLevelSelectionUpdated.
        val event = LevelSelectorEvent.LevelSelectorTapped()
        val nextState = levelSelectorStateProvider.nextState(
            event,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(nextState)
    }

    /**
     * Level selector collapsed - Called when user collapses the level selector
     */
    fun onLevelSelectorCollapsed() {
        val event = LevelSelectorEvent.LevelSelectorCollapsed
        val nextState = levelSelectorStateProvider.nextState(
            event,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(nextState)
    }

    /**
     * Level selector visibility changed - Called when the level selector is shown or hidden
     */
    fun onLevelSelectorVisibilityChanged(isVisible: Boolean) {
        // onMapDidZoom also calls this with false to hide the selector while an invalid pin is
        // shown in select-from-map mode.
        val event = LevelSelectorEvent.LevelSelectorVisibilityChanged(isVisible)
        val nextState = levelSelectorStateProvider.nextState(
            event,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(nextState)
    }

    /**
     * Map level changed - Called when the underlying map level changes
     */
    fun onMapLevelChanged(level: Level?) {
        // userLevel is true only when a non-null level equals the map widget's selectedLevel. For
        // example, level B1 with selectedLevel B1 gives true, level B1 with selectedLevel 2 gives
        // false, and a null level gives false. selected is passed as true on this path.
        val levelSelectorEvent = LevelSelectorEvent.LevelSelectionUpdated(
            level = level,
            userLevel = level != null && level == mapWidgetViewModel.widgetState.value.selectedLevel,
            selected = true
        )
        val levelSelectorNextState = levelSelectorStateProvider.nextState(
            levelSelectorEvent,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(levelSelectorNextState)

        // While either wayfinding layout is shown, the level selector still follows the map, but
        // the map widget's selected level is not updated. Map-driven level changes during
        // wayfinding therefore leave the widget state alone.
        if (mapWidgetViewModel.widgetState.value.currentLayoutState !is MapWidgetLayoutState.Wayfinding && mapWidgetViewModel.widgetState.value.currentLayoutState !is MapWidgetLayoutState.WayfindingWithRoute) {
            val mapWidgetEvent = MapWidgetEvent.LevelSelected(level)
            val mapWidgetNextState = mapWidgetStateProvider.nextState(
                mapWidgetEvent,
                mapWidgetViewModel.widgetState.value
            )
            mapWidgetViewModel.updateWidgetState(mapWidgetNextState)
        } else {
            Plog.v("onMapLevelChanged - Wayfinding is active, ignoring map level change")
        }
    }

    /**
     * Map fling received - Called when user flings the map
     */
    fun mapDidReceiveFling() {
        // Fling, rotate, scroll and POI tap each reach only the level selector, as payload-free
        // events.
        val event = LevelSelectorEvent.MapDidReceiveFling
        val nextState = levelSelectorStateProvider.nextState(
            event,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(nextState)
    }

    /**
     * Map rotated - Called when user rotates the map
     */
    fun mapDidRotate(rotationalDirection: Double) {
        // rotationalDirection is only logged. The MapDidRotate event carries no value.
        Plog.v("PTRMapWidgetFragment - direction: $rotationalDirection")
        val event = LevelSelectorEvent.MapDidRotate
        val nextState = levelSelectorStateProvider.nextState(
            event,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(nextState)
    }

    /**
     * Map zoom occurred - Called when user zooms the map
     */
    fun onMapDidZoom(currentZoomLevel: Double, maxBuildingZoomLevel: Double) {
        // In select-from-map mode with an invalid pin position, any zoom hides the level selector
        // through onLevelSelectorVisibilityChanged(false) and stops there. The zoom values are not
        // forwarded.
        if (staticWayfindingSetupViewModel.state.value.layoutState is StaticWayfindingSetupViewLayoutState.SelectFromMap &&
            !staticWayfindingSetupViewModel.state.value.isMapDestinationPositionPinValid
        ) {
            onLevelSelectorVisibilityChanged(false)
            return
        }
        // In any other static wayfinding setup layout, zoom changes are dropped, so the level
        // selector keeps whatever visibility it already had.
        if (mapWidgetViewModel.widgetState.value.currentLayoutState is MapWidgetLayoutState.StaticWayfindingSetup) {
            return
        }
        // The level selector provider receives both the current zoom and the building's maximum
        // zoom level, so it can compare the two.
        val event = LevelSelectorEvent.MapDidZoom(currentZoomLevel, maxBuildingZoomLevel)
        val nextState = levelSelectorStateProvider.nextState(
            event,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(nextState)
    }

    /**
     * Map scrolled to bounds - Called when user scrolls to different map bounds
     */
    fun mapDidScrollTo(bounds: PTRMapViewBounds) {
        // The bounds are only logged. MapDidScrollTo carries no bounds.
        Plog.v("PTRMapWidgetFragment - mapDidScrollTo: bounds: $bounds")
        val event = LevelSelectorEvent.MapDidScrollTo
        val nextState = levelSelectorStateProvider.nextState(
            event,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(nextState)
    }

    /**
     * Map POI tapped - Called when user taps
     */
    fun mapDidReceiveTapOnPoi(poi: Poi) {
        // The tapped POI is only logged here. Opening POI details is done in onMapPoiClick, not in
        // this handler.
        Plog.v("PTRMapWidgetFragment - mapDidReceiveTapOnPoi: $poi")
        val event = LevelSelectorEvent.MapDidReceiveTapOnPoi
        val nextState = levelSelectorStateProvider.nextState(
            event,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(nextState)
    }

    /**
     * Map feature tapped - Called when user taps
     */
    fun mapDidReceiveTapOnFeature(ptrFeature: PTRFeature) {
        // Only logs the feature; no state changes.
        Plog.v("PTRMapWidgetFragment - mapDidReceiveTapOnFeature: feature: $ptrFeature")
    }

    /**
     * Map POI click - Called when an POI is clicked on the map
     */
    fun onMapPoiClick(poi: Poi, animationType: PTRMapAnimationType) {
        // If the POI details view model cannot build a model for this POI, the click is dropped
        // and both the widget and the sheet stay untouched.
        val poiDetailsModel = poiDetailsViewModel.getPoiDetailsModel(poi) ?: return

        // The widget moves to the POI first with animate forced to true. The sheet is then shown
        // with the MapClick origin.
        val mapWidgetEvent = MapWidgetEvent.OnMapPoiClicked(
            poiDetails = poiDetailsModel,
            animation = animationType,
            animate = true
        )

        val mapWidgetNextState = mapWidgetStateProvider.nextState(
            mapWidgetEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapWidgetNextState)

        val poiDetailsEvent = PoiDetailsEvent.ShowPoiDetails(
            poiDetailsModel,
            PTRPoiEventOrigin.MapClick
        )
        val nextState = poiDetailsStateProvider.nextState(
            poiDetailsEvent,
            poiDetailsViewModel.poiDetailsState.value
        )
        poiDetailsViewModel.updatePoiDetailsState(nextState)
    }

    /**
     * Info button clicked - Called when user taps the info button on the map
     */
    fun onInfoButtonClicked() {
        // Only the map widget state changes. The info page has no separate view model in this
        // coordinator.
        val mapEvent = MapWidgetEvent.InfoButtonTapped
        val mapNextState = mapWidgetStateProvider.nextState(
            mapEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapNextState)
    }

    /**
     * Info sheet dismissed - Called when the info sheet is dismissed
     */
    fun onInfoPageDismissed() {
        val currentState = mapWidgetViewModel.widgetState.value
        // Dismissed is sent only while the Info layout is active. A late info dismiss therefore
        // does not send Dismissed while some other layout is showing.
        if (currentState.currentLayoutState !is MapWidgetLayoutState.Info) {
            Plog.v("InfoPage is already hidden, no need to dismiss")
            return
        }

        val mapEvent = MapWidgetEvent.Dismissed
        val mapNextState = mapWidgetStateProvider.nextState(
            mapEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapNextState)
    }

    /**
     * MarkMyCar pin tapped - Called when user taps the car pin on the map
     */
    fun onCarPinTapped() {
        // Car pin taps are ignored while the static wayfinding setup layout is active.
        if (mapWidgetViewModel.widgetState.value.currentLayoutState is MapWidgetLayoutState.StaticWayfindingSetup) {
            Plog.i("Ignore Car pin tap")
            return
        }
        // The widget gets the same MarkMyCarButtonTapped event that the button sends. Mark-my-car,
        // however, receives OnCarPinTapped rather than MarkMyCarBtnClicked, so its provider sees
        // which entry point was used.
        val mapWidgetEvent = MapWidgetEvent.MarkMyCarButtonTapped
        val mapWidgetNextState = mapWidgetStateProvider.nextState(
            mapWidgetEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapWidgetNextState)

        val markMyCarEvent = MarkMyCarEvent.OnCarPinTapped
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    /**
     * Poi details route calculation finished - Called when route calculation for a POI is completed
     */
    fun onPoiDetailRouteCalculationFinished(
        poi: Poi,
        route: Route?,
        isForNavigation: Boolean,
        errorMessage: PTRBaseError?
    ) {
        // Tells the sheet the calculation has finished. It passes the error, which is null on
        // success, and the POI's site identifier.
        val event = PoiDetailsEvent.CalculationDone(errorMessage, poi.position.siteIdentifier)
        val nextState = poiDetailsStateProvider.nextState(
            event,
            poiDetailsViewModel.poiDetailsState.value
        )
        poiDetailsViewModel.updatePoiDetailsState(nextState)

        // fromStaticWayfindingSetup is false for routes calculated from POI details. Only
        // onStaticWayfindingSetupCompleted passes true.
        val mapWidgetEvent = MapWidgetEvent.RouteCalculated(
            destination = poi,
            route = route,
            isForNavigation = isForNavigation,
            fromStaticWayfindingSetup = false,
            errorMessage = errorMessage
        )
        val mapWidgetNextState = mapWidgetStateProvider.nextState(
            mapWidgetEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapWidgetNextState)
        // The route summary is prepared only for a successful preview, meaning a non-null route
        // with isForNavigation false. A navigation request or a null route leaves the route
        // summary state as it was.
        if (route != null && !isForNavigation) {
            val routeSummaryEvent = RouteSummaryEvent.ShowRouteSummary(
                route = route,
                poi = poi
            )
            val routeSummaryNextState = routeSummaryStateProvider.nextState(
                routeSummaryEvent,
                routeSummaryRefactoredViewModel.routeSummaryState.value
            )
            routeSummaryRefactoredViewModel.updateRouteSummaryState(routeSummaryNextState)
        }
    }

    /**
     * Poi details carousel route calculation finished - Called when route calculation from data view for a POI is completed
     */
    fun onPoiDetailCarouselRouteCalculationFinished(poi: Poi, route: Route?, errorMessage: PTRBaseError?) {
        // The carousel path always marks the route as being for navigation. Unlike
        // onPoiDetailRouteCalculationFinished, it does not touch the POI details or route summary
        // states, even when an error is given.
        val event = MapWidgetEvent.RouteCalculated(
            destination = poi,
            route = route,
            isForNavigation = true,
            fromStaticWayfindingSetup = false,
            errorMessage = errorMessage
        )
        val nextState = mapWidgetStateProvider.nextState(
            event,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(nextState)
    }

    /**
     * Poi details view event - Called when events occur for poi details view
     */
    fun onPoiDetailsViewEvent(poiDetailViewEvent: PoiDetailViewEvent, poi: Poi) {
        // Navigate and Directions become TakeMeThereTapped and DirectionsTapped on the POI details
        // state only. Any other PoiDetailViewEvent falls into the empty else branch.
        when (poiDetailViewEvent) {
            PoiDetailViewEvent.Navigate -> {
                val event = PoiDetailsEvent.TakeMeThereTapped(poi)
                val nextState = poiDetailsStateProvider.nextState(
                    event,
                    poiDetailsViewModel.poiDetailsState.value
                )
                poiDetailsViewModel.updatePoiDetailsState(nextState)
            }

            PoiDetailViewEvent.Directions -> {
                val event = PoiDetailsEvent.DirectionsTapped(poi)
                val nextState = poiDetailsStateProvider.nextState(
                    event,
                    poiDetailsViewModel.poiDetailsState.value
                )
                poiDetailsViewModel.updatePoiDetailsState(nextState)
            }

            // Delegates to onPoiDetailDismissed, so its Hidden guard and the map widget dismissal
            // apply here as well.
            PoiDetailViewEvent.Dismiss -> {
                Plog.d("Dismissing PoiDetailsView")
                onPoiDetailDismissed()
            }

            PoiDetailViewEvent.Expand -> {
                Plog.d("Expanding PoiDetailsView")
                val event = PoiDetailsEvent.Expanded
                val nextState = poiDetailsStateProvider.nextState(
                    event,
                    poiDetailsViewModel.poiDetailsState.value
                )
                poiDetailsViewModel.updatePoiDetailsState(nextState)
            }

            PoiDetailViewEvent.Collapse -> {
                Plog.d("Collapsing PoiDetailsView")
                val event = PoiDetailsEvent.Collapsed
                val nextState = poiDetailsStateProvider.nextState(
                    event,
                    poiDetailsViewModel.poiDetailsState.value
                )
                poiDetailsViewModel.updatePoiDetailsState(nextState)
            }

            else -> {
                // No-op
            }
        }
    }

    /**
     * RouteSummary dismissed - Called when RouteSummary is dismissed
     */
    fun onRouteSummaryDismissed() {
        val currentState = mapWidgetViewModel.widgetState.value
        // Dismissed is sent only while the RouteSummary layout is active.
        if (currentState.currentLayoutState !is MapWidgetLayoutState.RouteSummary) {
            Plog.v("RouteSummaryView is already hidden, no need to dismiss")
            return
        }

        val mapWidgetEvent = MapWidgetEvent.Dismissed
        val mapWidgetNextState = mapWidgetStateProvider.nextState(
            mapWidgetEvent,
            mapWidgetViewModel.widgetState.value
        )
        // The widget's next layout is inspected before it is published. If dismissing the summary
        // lands on PoiDetails, the POI sheet is re-shown with that layout's model and the Unknown
        // origin, so the sheet matches the layout the widget returns to.
        val currentLayoutState = mapWidgetNextState.currentLayoutState
        if (currentLayoutState is MapWidgetLayoutState.PoiDetails) {
            val markMyCarEvent = PoiDetailsEvent.ShowPoiDetails(
                currentLayoutState.poiDetailsModel,
                PTRPoiEventOrigin.Unknown
            )
            val nextState = poiDetailsStateProvider.nextState(
                markMyCarEvent,
                poiDetailsViewModel.poiDetailsState.value
            )
            poiDetailsViewModel.updatePoiDetailsState(nextState)
        }

        // The widget state is published only after the POI sheet has been updated.
        mapWidgetViewModel.updateWidgetState(mapWidgetNextState)
    }

    /**
     * Route summary view event - Called when events occur for route summary view
     */
    fun onRouteSummaryViewEvent(routeSummaryEvent: RouteSummaryViewEvent) {
        when (routeSummaryEvent) {
            // SHOWN replays the route and POI already stored in the route summary state into both
            // the route summary and the map widget. If either value is null, nothing changes and
            // only a warning is logged.
            RouteSummaryViewEvent.SHOWN -> {
                Plog.d("Showing RouteSummaryView")
                val route = routeSummaryRefactoredViewModel.routeSummaryState.value.route
                val poi = routeSummaryRefactoredViewModel.routeSummaryState.value.poi
                if (route != null && poi != null) {
                    val event = RouteSummaryEvent.ShowRouteSummary(route, poi)
                    val nextState = routeSummaryStateProvider.nextState(
                        event,
                        routeSummaryRefactoredViewModel.routeSummaryState.value
                    )
                    routeSummaryRefactoredViewModel.updateRouteSummaryState(nextState)
                    val mapWidgetEvent = MapWidgetEvent.ShowRouteSummary(route, poi)
                    val mapWidgetNextState = mapWidgetStateProvider.nextState(
                        mapWidgetEvent,
                        mapWidgetViewModel.widgetState.value
                    )
                    mapWidgetViewModel.updateWidgetState(mapWidgetNextState)
                } else {
                    Plog.w("Route or POI is null when trying to show RouteSummaryView")
                }
            }

            RouteSummaryViewEvent.DISMISS -> {
                Plog.d("Dismissing RouteSummaryView")
                // onRouteSummaryDismissed may return early on its guard, but the route summary's
                // own Dismissed event below is applied in every case.
                onRouteSummaryDismissed()
                val event = RouteSummaryEvent.Dismissed
                val nextState = routeSummaryStateProvider.nextState(
                    event,
                    routeSummaryRefactoredViewModel.routeSummaryState.value
                )
                routeSummaryRefactoredViewModel.updateRouteSummaryState(nextState)
            }

            RouteSummaryViewEvent.NAVIGATE -> {
                Plog.d("Navigating RouteSummaryView")

                val route = routeSummaryRefactoredViewModel.routeSummaryState.value.route
                val poi = routeSummaryRefactoredViewModel.routeSummaryState.value.poi
                // If the summary already holds both a route and a POI, navigation is completed
                // directly with no error and the method returns without NavigateRequested. The
                // route summary provider gets NavigateRequested only when one of the two is
                // missing.
                if (route != null && poi != null) {
                    onRouteSummaryNavigationCalculationCompleted(poi, route, null)
                    return
                }

                val event = RouteSummaryEvent.NavigateRequested
                val nextState = routeSummaryStateProvider.nextState(
                    event,
                    routeSummaryRefactoredViewModel.routeSummaryState.value
                )
                routeSummaryRefactoredViewModel.updateRouteSummaryState(nextState)
            }

            RouteSummaryViewEvent.EXPAND -> {
                Plog.d("Expanding RouteSummaryView")
                val event = RouteSummaryEvent.Expanded
                val nextState = routeSummaryStateProvider.nextState(
                    event,
                    routeSummaryRefactoredViewModel.routeSummaryState.value
                )
                routeSummaryRefactoredViewModel.updateRouteSummaryState(nextState)
            }

            RouteSummaryViewEvent.COLLAPSE -> {
                Plog.d("Collapsing RouteSummaryView")
                val event = RouteSummaryEvent.Collapsed
                val nextState = routeSummaryStateProvider.nextState(
                    event,
                    routeSummaryRefactoredViewModel.routeSummaryState.value
                )
                routeSummaryRefactoredViewModel.updateRouteSummaryState(nextState)
            }

            else -> {
                //No Op.
            }
        }
    }

    /**
     * RouteSummary navigation calculation completed - Called when route calculation for RouteSummary is completed
     */
    fun onRouteSummaryNavigationCalculationCompleted(
        poi: Poi,
        route: Route?,
        errorMessage: PTRBaseError?
    ) {
        // An error takes precedence. Even with a non-null route, the summary gets
        // CalculationDone(error) and the widget is not moved towards navigation.
        if (errorMessage != null) {
            Plog.w("Navigation failed: ${errorMessage.message}")
            val event = RouteSummaryEvent.CalculationDone(errorMessage)
            val nextState = routeSummaryStateProvider.nextState(
                event,
                routeSummaryRefactoredViewModel.routeSummaryState.value
            )
            routeSummaryRefactoredViewModel.updateRouteSummaryState(nextState)
            return
        }
        // With no error and a null route, nothing changes. With a route, the summary is marked
        // done without error, and the widget then receives the navigate-tapped event with the POI
        // and route.
        route?.let {
            val event = RouteSummaryEvent.CalculationDone(null)
            val nextState = routeSummaryStateProvider.nextState(
                event,
                routeSummaryRefactoredViewModel.routeSummaryState.value
            )
            routeSummaryRefactoredViewModel.updateRouteSummaryState(nextState)

            val mapWidgetEvent = MapWidgetEvent.OnRouteSummaryNavigateButtonTapped(poi, route)
            val mapWidgetNextState = mapWidgetStateProvider.nextState(
                mapWidgetEvent,
                mapWidgetViewModel.widgetState.value
            )
            mapWidgetViewModel.updateWidgetState(mapWidgetNextState)
        }
    }

    /**
     * MarkMyCarSheet dismissed - Called when the MarkMyCarSheet sheet is pulled down and dismissed
     */
    fun onMarkMyCarSheetDismissed() {
        val currentState = mapWidgetViewModel.widgetState.value
        // Dismissed is sent only while the MarkMyCarDetails layout is active.
        if (currentState.currentLayoutState !is MapWidgetLayoutState.MarkMyCarDetails) {
            Plog.v("MarkMyCarSheet is already hidden, no need to dismiss")
            return
        }

        val mapEvent = MapWidgetEvent.Dismissed
        val mapNextState = mapWidgetStateProvider.nextState(
            mapEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapNextState)
    }

    /**
     * Edit my car - Called when the users desires to edit the car's details
     */
    fun onEditMyCar() {
        // The mark-my-car handlers from here on change only the mark-my-car state, except where
        // the map widget is named explicitly.
        val markMyCarEvent = MarkMyCarEvent.Edit
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    /**
     * SaveRequested carries no data, so the provider works only from the current mark-my-car
     * state.
     */
    fun onSaveMyCar() {
        val markMyCarEvent = MarkMyCarEvent.SaveRequested
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    /**
     * SetExistingCar carries no data either, and the widget layout is left unchanged.
     */
    fun setExistingCar() {
        val markMyCarEvent = MarkMyCarEvent.SetExistingCar
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    /**
     * Cancel MarkMyCar edit car - Called when the users cancels the editing car's details
     */
    fun onCancelMarkMyCar(isEditMode: Boolean) {
        // isEditMode is passed through unchanged in Cancel, so the provider can handle cancelling
        // an edit differently from cancelling a new mark.
        val markMyCarEvent = MarkMyCarEvent.Cancel(isEditMode)
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    /**
     * Cancel CarAway dialog go back - Called when the users goes back from the CarAway dialog
     */
    fun onCarAwayDialogGoBack() {
        // GoBack only changes the mark-my-car state. Whatever dialog state it leaves is decided by
        // the provider.
        val markMyCarEvent = MarkMyCarEvent.GoBack
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    /**
     * MarkMyCar event - Called when events occur for the mark car view
     */
    fun onMarkMyCarButtonClicked() {
        // The same two-step update as onCarPinTapped, but with MarkMyCarBtnClicked and without the
        // static wayfinding setup guard, so this path is not blocked during setup.
        val mapEvent = MapWidgetEvent.MarkMyCarButtonTapped
        val mapNextState = mapWidgetStateProvider.nextState(
            mapEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapNextState)

        val markMyCarEvent = MarkMyCarEvent.MarkMyCarBtnClicked
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    /**
     * Navigate to my car - Called when the user desires to manually navigate to the car
     */
    fun onNavigateMyCar() {
        // Navigate only changes the mark-my-car state. The route result arrives through
        // onMarkMyCarRouteCalculationFinished.
        val markMyCarEvent = MarkMyCarEvent.Navigate
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    /**
     * Mark my car - Marks the car on the currently selected level
     */
    fun onMarkMyCar() {
        // The level is read from the map widget's selectedLevel at call time. The car is therefore
        // tied to whatever level onLevelSelectionUpdated or onMapLevelChanged last stored there.
        val markMyCarEvent = MarkMyCarEvent.Mark(mapWidgetViewModel.widgetState.value.selectedLevel)
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    /**
     * Select my car - Selects the car on the currently selected level
     */
    fun onSelectMyCar() {
        // Select reads the same selectedLevel as Mark, at call time.
        val markMyCarEvent = MarkMyCarEvent.Select(mapWidgetViewModel.widgetState.value.selectedLevel)
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    /**
     * Select car invoked from integration - Called when MarkMyCar is opened through the integration
     */
    fun onSelectCarInvokedFromIntegration() {
        // The integration entry updates both states with their MarkMyCarInvokedFromIntegration
        // events, widget first.
        val mapEvent = MapWidgetEvent.MarkMyCarInvokedFromIntegration
        val mapNextState = mapWidgetStateProvider.nextState(
            mapEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapNextState)

        val markMyCarEvent = MarkMyCarEvent.MarkMyCarInvokedFromIntegration
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    /**
     * MarkMyCar route calculation finished - Called when route calculation for MarkMyCar is completed
     */
    fun onMarkMyCarRouteCalculationFinished(
        destination: PositionAware,
        route: Route?,
        errorMessage: PTRBaseError?
    ) {
        // Mark-my-car always receives the result, including any error. The widget then gets
        // RouteCalculated marked for navigation even when the route is null or an error is
        // present, and the provider receives both values. The destination here is any
        // PositionAware, not only a Poi.
        val markMyCarEvent = MarkMyCarEvent.CalculationDone(errorMessage)
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)

        val mapWidgetEvent = MapWidgetEvent.RouteCalculated(
            destination = destination,
            route = route,
            isForNavigation = true,
            fromStaticWayfindingSetup = false,
            errorMessage = errorMessage
        )
        val mapWidgetNextState = mapWidgetStateProvider.nextState(
            mapWidgetEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapWidgetNextState)
    }

    /**
     * User level changed - Called when current user level changes. Sends events to LevelSelector and MarkMyCar
     */
    fun onUserLevelChanged(lastCalculatedPosition: CalculatedPosition?) {
        // The same position, possibly null, goes to mark-my-car first and then to the level
        // selector.
        val markMyCarEvent = MarkMyCarEvent.UserLevelChanged(lastCalculatedPosition)
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)

        val levelSelectorEvent = LevelSelectorEvent.UserLevelChanged(lastCalculatedPosition)
        val levelSelectorNextState = levelSelectorStateProvider.nextState(
            levelSelectorEvent,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(levelSelectorNextState)
    }

    /**
     * Search layout changed - Called when search layout state changes
     */
    fun onSearchLayoutChanged(searchLayoutState: PTRSearchLayoutState?) {
        // Search layout changes reach mark-my-car only outside the Wayfinding and
        // WayfindingWithRoute layouts. During wayfinding they are logged and dropped.
        if (mapWidgetViewModel.widgetState.value.currentLayoutState !is MapWidgetLayoutState.Wayfinding && mapWidgetViewModel.widgetState.value.currentLayoutState !is MapWidgetLayoutState.WayfindingWithRoute) {
            val markMyCarEvent = MarkMyCarEvent.SearchLayoutStateChanged(searchLayoutState)
            val markMyCarNextState = markMyCarStateProvider.nextState(
                markMyCarEvent,
                markMyCarViewModel.markMyCarState.value
            )
            markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
        } else {
            Plog.v("onSearchLayoutChanged - Wayfinding is active, ignore")
        }
    }

    /**
     * Search event for POI - Called when search events occur for POIs
     */
    fun onSearchEventForPoi(action: PTRSearchAction, poiDetailsModel: PoiDetailsModel) {
        // Only ShowPoiDetail is handled, and it uses the Search origin for both the widget event
        // and the sheet event. Every other action is ignored.
        when (action) {
            PTRSearchAction.ShowPoiDetail -> {
                val eventOrigin = PTRPoiEventOrigin.Search
                val mapWidgetEvent = MapWidgetEvent.OnSearchPoiSelected(
                    poiDetails = poiDetailsModel,
                    eventOrigin = eventOrigin
                )

                val mapWidgetNextState = mapWidgetStateProvider.nextState(
                    mapWidgetEvent,
                    mapWidgetViewModel.widgetState.value
                )
                mapWidgetViewModel.updateWidgetState(mapWidgetNextState)

                val poiDetailsEvent =
                    PoiDetailsEvent.ShowPoiDetails(poiDetailsModel, eventOrigin)
                val nextState = poiDetailsStateProvider.nextState(
                    poiDetailsEvent,
                    poiDetailsViewModel.poiDetailsState.value
                )
                poiDetailsViewModel.updatePoiDetailsState(nextState)
            }

            else -> {
                //No OP
            }
        }
    }

    /**
     * Site changed - Called when site changes
     */
    fun onSiteChanged(site: Site?) {
        // Only logs. A null site makes site?.name null rather than throwing.
        Plog.v("Map site changed to site: ${site?.name}")
    }

    /**
     * Position changed indoors - Notifies the map widget when the user is indoors in the static route's destination site
     */
    fun onPositionChangedIndoors(currentPosition: CalculatedPosition?) {
        // Only a Static wayfinding view layout reacts. A missing route or route destination
        // returns silently.
        val staticWayfindingViewState = wayfindingViewModel.wayfindingViewState.value
        if (staticWayfindingViewState.wayfindingViewLayoutState is WayfindingViewLayoutState.Static) {
            val route = staticWayfindingViewState.route ?: return
            val destination = route.destination ?: return
            // Compares the destination's site with the current position's site. When
            // currentPosition or its position is null, the right-hand side is null, so the check
            // fails for any destination with a non-null site identifier.
            if (destination.position.siteIdentifier != currentPosition?.position?.siteIdentifier) {
                Plog.i("Position changed to indoors but not in the wanted site, no need to notify")
                return
            }

            // Update widget state to notify about BLE position acquisition
            val mapEvent = MapWidgetEvent.BlePositionAcquired(route)
            val mapNextState = mapWidgetStateProvider.nextState(
                mapEvent,
                mapWidgetViewModel.widgetState.value
            )
            mapWidgetViewModel.updateWidgetState(mapNextState)
        } else {
            // No-op
        }
    }

    /**
     * Going outdoors clears isUserLevel on every level model. For example, three levels with the
     * second one flagged become three levels with none flagged, and these are reapplied through
     * LevelDataUpdated.
     */
    fun onPositionChangedOutdoors() {
        val models = levelSelectorViewModel.levelSelectorState.value.models
        val updatedModels = models.map { levelViewModel ->
            levelViewModel.copy(isUserLevel = false)
        }

        val event = LevelSelectorEvent.LevelDataUpdated(updatedModels)
        val nextState = levelSelectorStateProvider.nextState(
            event,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(nextState)

        val wayfindingViewState = wayfindingViewModel.wayfindingViewState.value
        // Only a Dynamic wayfinding session with a current route produces BlePositionLost. The
        // event is skipped when the destination site's configured wayfinding mode equals 1. A
        // missing Pointr instance, configuration manager or site configuration yields a null mode,
        // which is not 1, so the event is still sent.
        if (wayfindingViewState.wayfindingViewLayoutState is WayfindingViewLayoutState.Dynamic) {
            val routeSession =
                wayfindingViewState.routeSession ?: return
            val siteIdentifier =
                routeSession.destination.position.siteIdentifier
            val wayfindingMode =
                Pointr.getPointr()?.configurationManager?.getSiteConfiguration(siteIdentifier)?.wayfindingConfiguration?.wayfindingMode
            if (wayfindingMode == 1) {
                return
            }
            val route = routeSession.currentRoute ?: return
            val mapEvent = MapWidgetEvent.BlePositionLost(route)
            val mapNextState = mapWidgetStateProvider.nextState(
                mapEvent,
                mapWidgetViewModel.widgetState.value
            )
            mapWidgetViewModel.updateWidgetState(mapNextState)
        }
    }

    /**
     * This is the reverse case for a Static layout. BlePositionAcquired is sent only when the
     * destination site's wayfinding mode equals 1 and the position is in the destination site. A
     * null mode counts as not 1 and returns early.
     */
    fun onPositionChangedSite(currentPosition: CalculatedPosition?) {
        val staticWayfindingViewState = wayfindingViewModel.wayfindingViewState.value
        if (staticWayfindingViewState.wayfindingViewLayoutState is WayfindingViewLayoutState.Static) {
            val route = staticWayfindingViewState.route ?: return
            val destination = route.destination ?: return
            val siteIdentifier = destination.position.siteIdentifier
            val wayfindingMode =
                Pointr.getPointr()?.configurationManager?.getSiteConfiguration(siteIdentifier)?.wayfindingConfiguration?.wayfindingMode
            if (wayfindingMode != 1) {
                Plog.i("No need to notify event, we are in hybrid mode so we do not want dynamic wayfinding when position is gps")
                return
            }
            // This check reads currentPosition?.siteIdentifier directly, whereas
            // onPositionChangedIndoors reads the site identifier through
            // currentPosition?.position.
            if (currentPosition?.siteIdentifier != destination.position.siteIdentifier) {
                Plog.i("No need to notify event, we are not in the same site")
                return
            }
            val mapEvent = MapWidgetEvent.BlePositionAcquired(route)
            val mapNextState = mapWidgetStateProvider.nextState(
                mapEvent,
                mapWidgetViewModel.widgetState.value
            )
            mapWidgetViewModel.updateWidgetState(mapNextState)
        }
    }

    /**
     * Only the map widget state changes. The wayfinding view is updated later, through
     * onWayfindingStarted.
     */
    fun onWayfindingRequested(destination: PTRFeature) {
        val event = MapWidgetEvent.OnWayfindingRequested(destination)
        val nextState = mapWidgetStateProvider.nextState(
            event,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(nextState)
    }

    fun onWayfindingStarted(routeSession: RouteSession) {
        // The wayfinding view receives the session, and mark-my-car is told that wayfinding has
        // started. The map widget state is not touched here.
        val wayfindingViewEvent = WayfindingViewEvent.ShowWayfinding(routeSession)
        val wayfindingViewState = wayfindingStateProvider.nextState(
            wayfindingViewEvent,
            wayfindingViewModel.wayfindingViewState.value
        )
        wayfindingViewModel.updateWayfindingViewState(wayfindingViewState)

        val markMyCarEvent = MarkMyCarEvent.WayfindingStarted
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    fun onWayfindingFailed(
        error: PTRBaseError,
        destination: PositionAware,
        from: PositionAware?,
        isStatic: Boolean = false
    ) {
        // destination and from are cast with as?, so a value that is not a PTRFeature becomes null
        // in the event instead of throwing. from may also be null already. isStatic defaults to
        // false.
        val event = MapWidgetEvent.WayfindingFailed(
            error = error,
            destination = destination as? PTRFeature,
            from = from as? PTRFeature,
            isStatic = isStatic
        )
        val nextState =
            mapWidgetStateProvider.nextState(event, mapWidgetViewModel.widgetState.value)
        // If the failure sends the widget back to PoiDetails, the POI sheet is re-shown with that
        // model before the widget state is published.
        if (nextState.currentLayoutState is MapWidgetLayoutState.PoiDetails) {
            val poiDetailsEvent = PoiDetailsEvent.ShowPoiDetails(
                (nextState.currentLayoutState as MapWidgetLayoutState.PoiDetails).poiDetailsModel,
                PTRPoiEventOrigin.Unknown
            )
            val nextPoiDetailsState = poiDetailsStateProvider.nextState(
                poiDetailsEvent,
                poiDetailsViewModel.poiDetailsState.value
            )
            poiDetailsViewModel.updatePoiDetailsState(nextPoiDetailsState)
        }
        mapWidgetViewModel.updateWidgetState(nextState)
    }

    fun onShowRouteSetupRequested(to: PTRFeature) {
        // Opens setup towards a destination with no start point yet: the widget's
        // ready-to-calculate event gets from as null, then the setup state receives
        // RouteSetUpRequested.
        val mapEvent = MapWidgetEvent.StaticWayfindingOnReadyCalculateRoute(to, null)
        val mapNextState =
            mapWidgetStateProvider.nextState(mapEvent, mapWidgetViewModel.widgetState.value)
        mapWidgetViewModel.updateWidgetState(mapNextState)

        val staticWayfindingEvent = StaticWayfindingSetupEvent.RouteSetUpRequested(to)
        val staticWayfindingNextState =
            staticWayfindingSetupStateProvider.nextState(
                staticWayfindingEvent,
                staticWayfindingSetupViewModel.state.value
            )
        staticWayfindingSetupViewModel.updateState(staticWayfindingNextState)
    }

    fun onSelectFromMapRequested(searchText: String? = null) {
        // searchText defaults to null and is passed unchanged to the setup provider.
        val staticWayfindingEvent = StaticWayfindingSetupEvent.SelectFromMapRequested(searchText)
        val staticWayfindingNextState =
            staticWayfindingSetupStateProvider.nextState(
                staticWayfindingEvent,
                staticWayfindingSetupViewModel.state.value
            )
        staticWayfindingSetupViewModel.updateState(staticWayfindingNextState)
    }

    internal fun onSelectFromMapEvent(event: SelectFromMapEvent) {
        // Cancel maps to SelectFromMapDismissRequested, and Confirm maps to StartPointSelected
        // with the confirmed feature. Any other SelectFromMapEvent is ignored.
        if (event is SelectFromMapEvent.Cancel) {
            val staticWayfindingEvent = StaticWayfindingSetupEvent.SelectFromMapDismissRequested
            val staticWayfindingNextState =
                staticWayfindingSetupStateProvider.nextState(
                    staticWayfindingEvent,
                    staticWayfindingSetupViewModel.state.value
                )
            staticWayfindingSetupViewModel.updateState(staticWayfindingNextState)
        } else if (event is SelectFromMapEvent.Confirm) {
            val staticWayfindingEvent =
                StaticWayfindingSetupEvent.StartPointSelected(event.ptrFeature)
            val staticWayfindingNextState =
                staticWayfindingSetupStateProvider.nextState(
                    staticWayfindingEvent,
                    staticWayfindingSetupViewModel.state.value
                )
            staticWayfindingSetupViewModel.updateState(staticWayfindingNextState)
        }
    }

    /**
     * Action triggered when the position pin validation is triggered and when the user selects a
     * spot of the map.
     */
    fun onUpdatePinPositionValidation(isValid: Boolean) {
        // The validity flag is stored in the setup state. onMapDidZoom reads
        // isMapDestinationPositionPinValid from that state to decide whether to hide the level
        // selector.
        val staticWayfindingEvent =
            StaticWayfindingSetupEvent.PinMapPositionValidationChanged(isValid)
        val staticWayfindingNextState =
            staticWayfindingSetupStateProvider.nextState(
                staticWayfindingEvent,
                staticWayfindingSetupViewModel.state.value
            )
        staticWayfindingSetupViewModel.updateState(staticWayfindingNextState)
    }

    fun onStartPointSelected(from: PTRFeature) {
        // This is the same transition as the Confirm branch of onSelectFromMapEvent, but it can be
        // called directly with a feature.
        val event = StaticWayfindingSetupEvent.StartPointSelected(from)
        val nextState = staticWayfindingSetupStateProvider.nextState(
            event,
            staticWayfindingSetupViewModel.state.value
        )
        staticWayfindingSetupViewModel.updateState(nextState)
    }

    fun onStaticWayfindingSetupShow(from: PTRFeature?, to: PTRFeature) {
        // The setup is shown first with from, which may be null, and to. The widget then gets the
        // ready-to-calculate event with to and from in that order. Mark-my-car is told the panel
        // is visible (true), which onStaticWayfindingSetupDismiss later sets back to false.
        val staticWayfindingEvent = StaticWayfindingSetupEvent.Show(from, to)
        val staticWayfindingNextState = staticWayfindingSetupStateProvider.nextState(
            staticWayfindingEvent,
            staticWayfindingSetupViewModel.state.value
        )
        staticWayfindingSetupViewModel.updateState(staticWayfindingNextState)

        val mapWidgetEvent = MapWidgetEvent.StaticWayfindingOnReadyCalculateRoute(to, from)
        val mapWidgetNextState =
            mapWidgetStateProvider.nextState(mapWidgetEvent, mapWidgetViewModel.widgetState.value)
        mapWidgetViewModel.updateWidgetState(mapWidgetNextState)
        val markMyCarEvent = MarkMyCarEvent.ReadyToCalculateVisibilityChanged(true)
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    fun onStaticWayfindingSetupDismiss() {
        // A second dismiss on an already Hidden setup only logs a warning and changes nothing.
        if (staticWayfindingSetupViewModel.state.value.layoutState is StaticWayfindingSetupViewLayoutState.Hidden) {
            Plog.w("The Static Wayfinding Setup is already hidden, no need to dismiss again")
            return
        }

        val event = StaticWayfindingSetupEvent.Dismiss
        val nextState = staticWayfindingSetupStateProvider.nextState(
            event,
            staticWayfindingSetupViewModel.state.value
        )
        staticWayfindingSetupViewModel.updateState(nextState)

        // Passing false sets back the true sent by onStaticWayfindingSetupShow.
        // dismissFromMapWidget then closes the widget layout and restores the panel it falls back
        // to.
        val markMyCarEvent = MarkMyCarEvent.ReadyToCalculateVisibilityChanged(false)
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
        dismissFromMapWidget()

    }

    fun onStaticWayfindingSetupCompleted(
        from: PTRFeature,
        to: PTRFeature,
        route: Route?,
        error: PTRBaseError?
    ) {
        // The setup state records the result. The POI details and route summary sheets are both
        // dismissed before the widget is moved, whatever the outcome.
        val event = StaticWayfindingSetupEvent.Completed(from, to, route, error)
        val nextState = staticWayfindingSetupStateProvider.nextState(
            event,
            staticWayfindingSetupViewModel.state.value
        )
        staticWayfindingSetupViewModel.updateState(nextState)
        poiDetailsViewModel.updatePoiDetailsState(
            poiDetailsStateProvider.nextState(
                PoiDetailsEvent.Dismissed,
                poiDetailsViewModel.poiDetailsState.value
            )
        )
        routeSummaryRefactoredViewModel.updateRouteSummaryState(
            routeSummaryStateProvider.nextState(
                RouteSummaryEvent.Dismissed,
                routeSummaryRefactoredViewModel.routeSummaryState.value
            )
        )
        // Traced cases. A null route, or an error with a distance of at least 0.5, leads to
        // OnStaticWayfindingRequested(to, from). A route with walkingDistance 0.2 logs and returns
        // with the widget unchanged, even when an error is present. walkingDistance 12.0 with no
        // error leads to RouteCalculated. NaN fails >= 0.5 and also fails < 0.5, so it leads to
        // OnStaticWayfindingRequested.
        if (route == null || error != null || !(route.walkingDistance >= 0.5)) {
            if (route != null && route.walkingDistance < 0.5) {
                Plog.w("StaticWayfindingSetup - onReadyToCalculateRouteCompleted: Route has zero walking distance. So destination and source are same.")
                return
            }
            val mapWidgetEvent = MapWidgetEvent.OnStaticWayfindingRequested(to, from)
            val mapWidgetNextState = mapWidgetStateProvider.nextState(
                mapWidgetEvent,
                mapWidgetViewModel.widgetState.value
            )
            mapWidgetViewModel.updateWidgetState(mapWidgetNextState)
            return
        }

        // This is the only caller that sets fromStaticWayfindingSetup to true. The error is passed
        // as null because this point is reached only when error is null.
        val mapWidgetEvent =
            MapWidgetEvent.RouteCalculated(
                destination = to,
                route = route,
                isForNavigation = true,
                fromStaticWayfindingSetup = true,
                errorMessage = null
            )
        val mapWidgetNextState = mapWidgetStateProvider.nextState(
            mapWidgetEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapWidgetNextState)
    }

    fun onStaticWayfindingSetupContinue() {
        // Continue and Clear carry no data and only change the setup state.
        val event = StaticWayfindingSetupEvent.Continue
        val nextState = staticWayfindingSetupStateProvider.nextState(
            event,
            staticWayfindingSetupViewModel.state.value
        )
        staticWayfindingSetupViewModel.updateState(nextState)
    }

    fun onStaticWayfindingSetupClear() {
        val event = StaticWayfindingSetupEvent.Clear
        val nextState = staticWayfindingSetupStateProvider.nextState(
            event,
            staticWayfindingSetupViewModel.state.value
        )
        staticWayfindingSetupViewModel.updateState(nextState)
    }

    fun onStaticWayfindingStarted(route: Route) {
        // This is the static counterpart of onWayfindingStarted: the wayfinding view receives a
        // fixed route instead of a session, and mark-my-car gets the same WayfindingStarted event.
        val wayfindingViewEvent = WayfindingViewEvent.ShowStaticWayfinding(route)
        val wayfindingViewState = wayfindingStateProvider.nextState(
            wayfindingViewEvent,
            wayfindingViewModel.wayfindingViewState.value
        )
        wayfindingViewModel.updateWayfindingViewState(wayfindingViewState)

        val markMyCarEvent = MarkMyCarEvent.WayfindingStarted
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    /**
     * Intentionally empty; no state changes when the wayfinding view reports it has been shown.
     */
    fun onWayfindingDidShown() {
        //No Op.
    }

    /**
     * Action taken by the user when wayfinding is cancelled.
     */
    fun onWayfindingCancelled() {
        val staticWayfindingViewState = wayfindingViewModel.wayfindingViewState.value
        // Cancelling proceeds only while the wayfinding view layout is Static or Dynamic.
        // Otherwise the current layout is logged and the method returns.
        if (staticWayfindingViewState.wayfindingViewLayoutState !is WayfindingViewLayoutState.Static && staticWayfindingViewState.wayfindingViewLayoutState !is WayfindingViewLayoutState.Dynamic) {
            Plog.w("Wayfinding session is not active or already cancelled cannot cancel wayfinding it is: ${staticWayfindingViewState.wayfindingViewLayoutState}")
            return
        }
        Plog.v("Cancelling wayfinding")

        val wayfindingViewEvent = WayfindingViewEvent.CloseButtonTapped
        val wayfindingViewState = wayfindingStateProvider.nextState(
            wayfindingViewEvent,
            wayfindingViewModel.wayfindingViewState.value
        )
        wayfindingViewModel.updateWayfindingViewState(wayfindingViewState)

        // The widget's next state is computed here but not published until the end.
        // didOriginateFromMarkCar is true when the widget falls back to MarkMyCarDetails, and
        // didArrive is false because this is a cancel.
        val mapWidgetEvent = MapWidgetEvent.WayfindingDismissed
        val mapWidgetNextState =
            mapWidgetStateProvider.nextState(mapWidgetEvent, mapWidgetViewModel.widgetState.value)

        val markMyCarEvent =
            MarkMyCarEvent.WayfindingCompleted(
                didArrive = false,
                didOriginateFromMarkCar = mapWidgetNextState.currentLayoutState == MapWidgetLayoutState.MarkMyCarDetails
            )
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)

        // If the widget falls back to PoiDetails, the POI sheet is re-shown with that model. The
        // widget state is written last.
        if (mapWidgetNextState.currentLayoutState is MapWidgetLayoutState.PoiDetails) {
            val poiDetailsEvent =
                PoiDetailsEvent.ShowPoiDetails(
                    (mapWidgetNextState.currentLayoutState as MapWidgetLayoutState.PoiDetails).poiDetailsModel,
                    PTRPoiEventOrigin.Unknown
                )
            val poiDetailsNextState = poiDetailsStateProvider.nextState(
                poiDetailsEvent,
                poiDetailsViewModel.poiDetailsState.value
            )
            poiDetailsViewModel.updatePoiDetailsState(poiDetailsNextState)
        }
        mapWidgetViewModel.updateWidgetState(mapWidgetNextState)
    }


    fun onWayfindingDismissed() {
        val currentState = mapWidgetViewModel.widgetState.value
        // Proceeds only when the widget layout is Wayfinding. Any other layout, including
        // WayfindingWithRoute, returns at this point.
        if (currentState.currentLayoutState !is MapWidgetLayoutState.Wayfinding) {
            Plog.v("WayfindingView is already hidden, no need to dismiss")
            return
        }

        // Uses HideWayfinding where onWayfindingCancelled uses CloseButtonTapped. The rest follows
        // the same order: widget state computed, mark-my-car told, POI sheet restored, widget
        // state published last.
        val wayfindingViewEvent = WayfindingViewEvent.HideWayfinding
        val wayfindingViewNextState = wayfindingStateProvider.nextState(
            wayfindingViewEvent,
            wayfindingViewModel.wayfindingViewState.value
        )
        wayfindingViewModel.updateWayfindingViewState(wayfindingViewNextState)

        val mapEvent = MapWidgetEvent.WayfindingDismissed
        val mapNextState = mapWidgetStateProvider.nextState(
            mapEvent,
            mapWidgetViewModel.widgetState.value
        )

        val markMyCarEvent =
            MarkMyCarEvent.WayfindingCompleted(
                didArrive = false,
                didOriginateFromMarkCar = mapNextState.currentLayoutState is MapWidgetLayoutState.MarkMyCarDetails
            )
        val markMyCarNextState =
            markMyCarStateProvider.nextState(markMyCarEvent, markMyCarViewModel.markMyCarState.value)
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)

        val currentLayoutState = mapNextState.currentLayoutState
        if (currentLayoutState is MapWidgetLayoutState.PoiDetails) {
            val poiDetailsEvent = PoiDetailsEvent.ShowPoiDetails(
                currentLayoutState.poiDetailsModel, PTRPoiEventOrigin.Unknown
            )
            val nextState = poiDetailsStateProvider.nextState(poiDetailsEvent, poiDetailsViewModel.poiDetailsState.value)
            poiDetailsViewModel.updatePoiDetailsState(nextState)
        }
        mapWidgetViewModel.updateWidgetState(mapNextState)
    }

    fun onWayfindingDone() {
        // On arrival, the widget's Arrived state is published at once. Mark-my-car gets didArrive
        // true and didOriginateFromMarkCar false, whatever the layout was.
        val wayfindingViewEvent = WayfindingViewEvent.FinalizeWayfinding
        val wayfindingViewState = wayfindingStateProvider.nextState(
            wayfindingViewEvent,
            wayfindingViewModel.wayfindingViewState.value
        )
        wayfindingViewModel.updateWayfindingViewState(wayfindingViewState)

        val mapWidgetEvent = MapWidgetEvent.Arrived
        val mapWidgetNextState =
            mapWidgetStateProvider.nextState(mapWidgetEvent, mapWidgetViewModel.widgetState.value)
        mapWidgetViewModel.updateWidgetState(mapWidgetNextState)

        val markMyCarEvent =
            MarkMyCarEvent.WayfindingCompleted(
                didArrive = true,
                didOriginateFromMarkCar = false
            )
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    fun onStaticWayfindingPreviousClicked() {
        // Previous, Next and index selection only move the wayfinding view state. The index is
        // passed unchecked, so keeping it within the route's directions is left to the provider.
        val wayfindingViewEvent = WayfindingViewEvent.PreviousDirection
        val wayfindingViewState = wayfindingStateProvider.nextState(
            wayfindingViewEvent,
            wayfindingViewModel.wayfindingViewState.value
        )
        wayfindingViewModel.updateWayfindingViewState(wayfindingViewState)
    }

    fun onStaticWayfindingNextClicked() {
        val wayfindingViewEvent = WayfindingViewEvent.NextDirection
        val wayfindingViewState = wayfindingStateProvider.nextState(
            wayfindingViewEvent,
            wayfindingViewModel.wayfindingViewState.value
        )
        wayfindingViewModel.updateWayfindingViewState(wayfindingViewState)
    }

    fun onStaticWayfindingDirectionSelected(routeDirectionIndex: Int) {
        val wayfindingViewEvent = WayfindingViewEvent.SelectRouteDirection(routeDirectionIndex)
        val wayfindingViewState = wayfindingStateProvider.nextState(
            wayfindingViewEvent,
            wayfindingViewModel.wayfindingViewState.value
        )
        wayfindingViewModel.updateWayfindingViewState(wayfindingViewState)
    }

    fun onStaticWayfindingSetupStartPointClick() {
        // Despite the variable names, this updates the static wayfinding setup state, not the
        // wayfinding view.
        val wayfindingViewEvent = StaticWayfindingSetupEvent.StartPointClicked
        val wayfindingViewState = staticWayfindingSetupStateProvider.nextState(
            wayfindingViewEvent,
            staticWayfindingSetupViewModel.state.value
        )
        staticWayfindingSetupViewModel.updateState(wayfindingViewState)
    }

    fun onDismissFromMapClick() {
        // Only the PoiDetails and RouteSummary layouts react. Any other layout makes the tap a
        // no-op.
        if (mapWidgetViewModel.widgetState.value.currentLayoutState is MapWidgetLayoutState.PoiDetails) {
            onPoiDetailDismissed()
            return
        }
        if (mapWidgetViewModel.widgetState.value.currentLayoutState is MapWidgetLayoutState.RouteSummary) {
            val mapWidgetEvent = MapWidgetEvent.Dismissed
            val mapWidgetNextState = mapWidgetStateProvider.nextState(
                mapWidgetEvent,
                mapWidgetViewModel.widgetState.value
            )
            // If dismissing the route summary falls back to PoiDetails, Dismissed is applied a
            // second time to that intermediate state, so a single tap moves the widget past the
            // POI details layout too.
            val nextState = if (mapWidgetNextState.currentLayoutState is MapWidgetLayoutState.PoiDetails) {
                mapWidgetStateProvider.nextState(mapWidgetEvent, mapWidgetNextState)
            } else {
                mapWidgetNextState
            }
            mapWidgetViewModel.updateWidgetState(nextState)
        }
    }

    fun onExitClicked() {
        // ExitButtonTapped changes only the widget state, even though the result is stored in a
        // variable named after the wayfinding view.
        val wayfindingViewState = mapWidgetStateProvider.nextState(
            MapWidgetEvent.ExitButtonTapped,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(wayfindingViewState)
    }

    fun setSelectedLevel(levelViewModel: LevelViewModel) {
        // Sets the level selector's selection directly from a level model. The map widget state is
        // not involved.
        val event = LevelSelectorEvent.SetSelectedLevel(levelViewModel)
        val nextState = levelSelectorStateProvider.nextState(
            event,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(nextState)
    }

    fun showPoiDetailsFromIntegration(poi: Poi, animationType: PTRMapAnimationType) {
        // This follows the same flow as onMapPoiClick, but uses the widget's ShowPoiDetails event
        // with the Integration origin and an animation type chosen by the caller. It logs and
        // returns when no model can be built.
        val poiDetailsModel = poiDetailsViewModel.getPoiDetailsModel(poi)
        if (poiDetailsModel == null) {
            Plog.v("Could not get poi details model")
            return
        }

        val eventOrigin = PTRPoiEventOrigin.Integration
        val mapWidgetEvent = MapWidgetEvent.ShowPoiDetails(
            poiDetails = poiDetailsModel,
            eventOrigin = eventOrigin,
            animate = true,
            animationType = animationType
        )
        val mapWidgetNextState = mapWidgetStateProvider.nextState(
            mapWidgetEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapWidgetNextState)

        val poiDetailsEvent = PoiDetailsEvent.ShowPoiDetails(poiDetailsModel, eventOrigin)
        val nextState = poiDetailsStateProvider.nextState(
            poiDetailsEvent,
            poiDetailsViewModel.poiDetailsState.value
        )
        poiDetailsViewModel.updatePoiDetailsState(nextState)
    }

    fun onCloseRouteSetUpPanel(mapWidgetFragment: PTRMapWidgetFragment?) {
        val previousState =
            staticWayfindingSetupViewModel.state.value.previousState?.layoutState
        val currentState = staticWayfindingSetupViewModel.state.value
        // Example: a previous layout of SelectFromMap together with a non-null from gives true, so
        // RouteSetUpDismissRequested steps back within setup. A null previous state, a Hidden
        // previous layout or a missing start point gives false.
        val isInSelectFromMap = previousState != null && previousState != StaticWayfindingSetupViewLayoutState.Hidden && currentState.from != null
        if (isInSelectFromMap) {
            val event = StaticWayfindingSetupEvent.RouteSetUpDismissRequested
            val nextState = staticWayfindingSetupStateProvider.nextState(
                event,
                staticWayfindingSetupViewModel.state.value
            )
            staticWayfindingSetupViewModel.updateState(nextState)
        } else {
            // In the false case, the fragment's listeners that implement
            // StaticWayfindingSetupEventsListener are told the setup was cancelled. With a null
            // fragment nothing happens.
            mapWidgetFragment?.advertise { eventListener ->
                if (eventListener is StaticWayfindingSetupEventsListener) {
                    eventListener.onStaticWayfindingSetupCancel()
                }
            }
        }
    }

    fun onSelectFromMapConfirmed(it: Level) {
        // The confirmed level is passed as both the destination and the start of the widget's
        // ready-to-calculate event. Setup is then shown from the level to the existing
        // destination, or to the level itself when no destination is set.
        val mapEvent = MapWidgetEvent.StaticWayfindingOnReadyCalculateRoute(it, it)
        val mapNextState =
            mapWidgetStateProvider.nextState(mapEvent, mapWidgetViewModel.widgetState.value)
        mapWidgetViewModel.updateWidgetState(mapNextState)

        val currentState = staticWayfindingSetupViewModel.state.value
        val staticWayfindingEvent =
            StaticWayfindingSetupEvent.Show(
                it,
                currentState.to ?: it
            )
        val staticWayfindingNextState =
            staticWayfindingSetupStateProvider.nextState(
                staticWayfindingEvent,
                staticWayfindingSetupViewModel.state.value
            )
        staticWayfindingSetupViewModel.updateState(staticWayfindingNextState)
    }

    fun onCloseMarkMyCar(savedCarFeature: PTRFeature?) {
        // savedCarFeature may be null and is passed unchanged in Close.
        val markMyCarEvent = MarkMyCarEvent.Close(savedCarFeature)
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    fun onClearMyCar() {
        // ClearRequested carries no data and only changes the mark-my-car state.
        val markMyCarEvent = MarkMyCarEvent.ClearRequested
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)
    }

    fun onDestinationReached(routeSession: RouteSession) {
        Plog.v("Destination reached: $routeSession")
        // Only the wayfinding view state changes here. Arrival in the widget and mark-my-car
        // states is handled by onWayfindingDone.
        val wayfindingViewEvent = WayfindingViewEvent.OnDestinationReached(routeSession)
        val wayfindingViewState = wayfindingStateProvider.nextState(
            wayfindingViewEvent,
            wayfindingViewModel.wayfindingViewState.value
        )
        wayfindingViewModel.updateWayfindingViewState(wayfindingViewState)
    }

    fun onReset() {
        // Resets the states in a fixed order: wayfinding view, static setup, POI details,
        // mark-my-car, level selector, route summary, and the map widget last.
        val wayfindingEvent = WayfindingViewEvent.Reset
        val wayfindingNextState = wayfindingStateProvider.nextState(
            wayfindingEvent,
            wayfindingViewModel.wayfindingViewState.value
        )
        wayfindingViewModel.updateWayfindingViewState(wayfindingNextState)

        val staticWayfindingSetupEvent = StaticWayfindingSetupEvent.Reset
        val staticWayfindingSetupNextState = staticWayfindingSetupStateProvider.nextState(
            staticWayfindingSetupEvent,
            staticWayfindingSetupViewModel.state.value
        )
        staticWayfindingSetupViewModel.updateState(staticWayfindingSetupNextState)

        val poiDetailsEvent = PoiDetailsEvent.Reset
        val poiDetailsNextState = poiDetailsStateProvider.nextState(
            poiDetailsEvent,
            poiDetailsViewModel.poiDetailsState.value
        )
        poiDetailsViewModel.updatePoiDetailsState(poiDetailsNextState)

        val markMyCarEvent = MarkMyCarEvent.Reset
        val markMyCarNextState = markMyCarStateProvider.nextState(
            markMyCarEvent,
            markMyCarViewModel.markMyCarState.value
        )
        markMyCarViewModel.updateMarkMyCarViewState(markMyCarNextState)

        val levelSelectorEvent = LevelSelectorEvent.Reset
        val levelSelectorNextState = levelSelectorStateProvider.nextState(
            levelSelectorEvent,
            levelSelectorViewModel.levelSelectorState.value
        )
        levelSelectorViewModel.updateLevelSelectorState(levelSelectorNextState)

        val routeSummaryEvent = RouteSummaryEvent.Reset
        val routeSummaryNextState = routeSummaryStateProvider.nextState(
            routeSummaryEvent,
            routeSummaryRefactoredViewModel.routeSummaryState.value
        )
        routeSummaryRefactoredViewModel.updateRouteSummaryState(routeSummaryNextState)

        val mapWidgetEvent = MapWidgetEvent.Reset
        val mapWidgetNextState = mapWidgetStateProvider.nextState(
            mapWidgetEvent,
            mapWidgetViewModel.widgetState.value
        )
        mapWidgetViewModel.updateWidgetState(mapWidgetNextState)
    }

    private fun dismissFromMapWidget() {
        // Shared by onStaticWayfindingSetupDismiss. After Dismissed, a PoiDetails fallback
        // re-shows the POI sheet with the Unknown origin, and a MarkMyCarDetails fallback replays
        // MarkMyCarBtnClicked so mark-my-car reopens its panel. The widget state is published
        // last.
        val mapWidgetEvent = MapWidgetEvent.Dismissed
        val mapWidgetNextState = mapWidgetStateProvider.nextState(
            mapWidgetEvent,
            mapWidgetViewModel.widgetState.value
        )
        val currentLayoutState = mapWidgetNextState.currentLayoutState
        if (currentLayoutState is MapWidgetLayoutState.PoiDetails) {
            val markMyCarEvent = PoiDetailsEvent.ShowPoiDetails(
                currentLayoutState.poiDetailsModel,
                PTRPoiEventOrigin.Unknown
            )
            val nextState = poiDetailsStateProvider.nextState(
                markMyCarEvent,
                poiDetailsViewModel.poiDetailsState.value
            )
            poiDetailsViewModel.updatePoiDetailsState(nextState)
        } else if (currentLayoutState is MapWidgetLayoutState.MarkMyCarDetails) {
            val event = MarkMyCarEvent.MarkMyCarBtnClicked
            val nextState =
                markMyCarStateProvider.nextState(event, markMyCarViewModel.markMyCarState.value)
            markMyCarViewModel.updateMarkMyCarViewState(nextState)
        }
        mapWidgetViewModel.updateWidgetState(mapWidgetNextState)
    }

}
