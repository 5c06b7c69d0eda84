/*
 * Defines every event the map widget reacts to as subclasses of one sealed class, so a `when` over
 * an event can be checked for completeness. The data objects carry no payload. The classes carry
 * the route, feature, POI details or error the event is about. Several classes take constructor
 * parameters under one name and expose them as properties under another, so consumers read
 * `isStatic`, `error`, `poiDetailsModel`, `ptrPoiEventOrigin` and `isUserEvent`, never the
 * parameter names.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.PoiDetailsModel

/**
 * What happened to the map widget; MapWidgetStateProvider turns each event into the next
 * widget state.
 */
sealed class MapWidgetEvent {

    /**
     * Acquired and lost both carry a route, so a consumer receives the route the change applies to
     * along with the change.
     */
    class BlePositionAcquired(val route: Route) : MapWidgetEvent()

    class BlePositionLost(val route: Route) : MapWidgetEvent()

    data object WayfindingDismissed : MapWidgetEvent()

    /**
     * Destination and origin are nullable, so a failure can be reported without knowing one or
     * both ends; `isStatic` keeps the static setup apart from live wayfinding.
     */
    class WayfindingFailed(
        val error: PTRBaseError,
        val destination: PTRFeature?,
        val from: PTRFeature?,
        val isStatic: Boolean,
    ) : MapWidgetEvent()

    /**
     * Both `route` and `errorMessage` are nullable and nothing here ties one to the other, so a
     * consumer has to check each on its own.
     */
    class RouteCalculated(
        val destination: PositionAware,
        val route: Route?,
        val isForNavigation: Boolean,
        fromStaticWayfindingSetup: Boolean,
        errorMessage: PTRBaseError?,
    ) : MapWidgetEvent() {
        /**
         * Plain constructor parameters copied into vals, so a consumer reads
         * `fromStaticWayfindingSetup` as `isStatic` and `errorMessage` as `error`.
         */
        val isStatic: Boolean = fromStaticWayfindingSetup
        val error: PTRBaseError? = errorMessage
    }

    data object ExitButtonTapped : MapWidgetEvent()

    class StaticWayfindingOnReadyCalculateRoute(val to: PTRFeature?, val from: PTRFeature?) : MapWidgetEvent()

    data object CarPinTapped : MapWidgetEvent()

    class LevelSelected(val level: Level?) : MapWidgetEvent()

    data object MarkMyCarButtonTapped : MapWidgetEvent()

    data object MarkMyCarInvokedFromIntegration : MapWidgetEvent()

    class OnMapPoiClicked(
        poiDetails: PoiDetailsModel,
        animation: PTRMapAnimationType,
        animate: Boolean,
    ) : MapWidgetEvent() {
        val poiDetailsModel: PoiDetailsModel = poiDetails
        val animationType: PTRMapAnimationType = animation
        /**
         * `isUserEvent` is taken from the `animate` argument, so its value is whatever the caller
         * passed as `animate`.
         */
        val isUserEvent: Boolean = animate
    }

    /**
     * `animate` defaults to true and `animationType` to standard, so a bare search selection
     * counts as a user event with the standard animation.
     */
    class OnSearchPoiSelected(
        poiDetails: PoiDetailsModel,
        eventOrigin: PTRPoiEventOrigin,
        animate: Boolean = true,
        val animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
    ) : MapWidgetEvent() {
        val poiDetailsModel: PoiDetailsModel = poiDetails
        val ptrPoiEventOrigin: PTRPoiEventOrigin = eventOrigin
        val isUserEvent: Boolean = animate
    }

    class OnStaticWayfindingRequested(val destination: PTRFeature, val from: PTRFeature) : MapWidgetEvent()

    class OnWayfindingRequested(val destination: PTRFeature) : MapWidgetEvent()

    class OnRouteSummaryNavigateButtonTapped(val destination: Poi, val route: Route) : MapWidgetEvent()

    /**
     * Same shape and defaults as `OnSearchPoiSelected`, with the same renaming of `animate` to
     * `isUserEvent`.
     */
    class ShowPoiDetails(
        poiDetails: PoiDetailsModel,
        eventOrigin: PTRPoiEventOrigin,
        animate: Boolean = true,
        val animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
    ) : MapWidgetEvent() {
        val poiDetailsModel: PoiDetailsModel = poiDetails
        val ptrPoiEventOrigin: PTRPoiEventOrigin = eventOrigin
        val isUserEvent: Boolean = animate
    }

    class ShowRouteSummary(val route: Route, val poi: Poi) : MapWidgetEvent()

    data object InfoButtonTapped : MapWidgetEvent()

    data object Arrived : MapWidgetEvent()

    data object Dismissed : MapWidgetEvent()

    data object Reset : MapWidgetEvent()
}
