/*
 * Defines the closed set of layout states for the map widget; each state is a singleton object or
 * a data class holding the values it needs. Three route-related states subclass Wayfinding, so a
 * check for Wayfinding matches them as well as a plain Wayfinding instance.
 */
package com.brabevel.ui.map.maprefactor.model

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.PoiDetailsModel

/**
 * Navigation model for the top level map widget.
 * Represents all the different possible combinations of states in which the widget can be.
 */
sealed class MapWidgetLayoutState {

    data object Offline : MapWidgetLayoutState()

    /**
     * This is open rather than a data class, so a direct Wayfinding instance compares by identity
     * while its data subclasses compare by their fields; subclasses override both properties and
     * pass them to this constructor.
     */
    open class Wayfinding(
        open val destination: PositionAware?,
        open val shouldShowWayfindingStateChangePopup: Boolean
    ) : MapWidgetLayoutState()

    data class RouteSummary(
        val route: Route,
        val poi: Poi,
    ) : MapWidgetLayoutState()

    data class WayfindingWithRoute(
        override val destination: PositionAware?,
        override val shouldShowWayfindingStateChangePopup: Boolean,
        val route: Route,
    ) : Wayfinding(destination, shouldShowWayfindingStateChangePopup)

    data object MarkMyCarDetails : MapWidgetLayoutState()

    data object Base : MapWidgetLayoutState()

    /**
     * Narrows destination to a non-null PTRFeature, so code that has matched this case can read it
     * without a null check.
     */
    data class StaticWayfinding(
        override val destination: PTRFeature,
        override val shouldShowWayfindingStateChangePopup: Boolean,
        val from: PTRFeature,
    ) : Wayfinding(destination, shouldShowWayfindingStateChangePopup)

    data class StaticWayfindingWithRoute(
        override val destination: PTRFeature?,
        override val shouldShowWayfindingStateChangePopup: Boolean,
        val route: Route,
    ) : Wayfinding(destination, shouldShowWayfindingStateChangePopup)

    data class StaticWayfindingSetup(
        val from: PTRFeature?,
        val destination: PTRFeature?,
    ) : MapWidgetLayoutState()

    /**
     * When a caller omits isUserEvent, it defaults to true.
     */
    data class PoiDetails(
        val poiDetailsModel: PoiDetailsModel,
        val origin: PTRPoiEventOrigin,
        val animationType: PTRMapAnimationType,
        val isUserEvent: Boolean = true
    ) : MapWidgetLayoutState()

    data object Hidden : MapWidgetLayoutState()

    data object Info : MapWidgetLayoutState()

    data object Exited : MapWidgetLayoutState()
}
