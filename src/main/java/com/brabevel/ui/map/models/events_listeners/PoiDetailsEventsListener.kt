package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiButton
import com.brabevel.core.poi.models.PoiDetailViewEvent
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.views.poi.PoiDetailsView

/**
 * Defines methods that a class can use to receive events regarding internal states of the
 * [PoiDetailsView].
 *
 * These events usually relate to tapping certain UI component of the [PoiDetailsView].
 * If the listener is set, they will be triggered internally.
 *
 * There is no default implementation, thus every component of the [PoiDetailsView] will perform
 * their default operations.
 */
internal interface PoiDetailsEventsListener : PTRListener {
    /**
     * Indicates that a [PoiDetailViewEvent] occurred on the [PoiDetailsView] component.
     *
     * @param poiDetailViewEvent the event that occurred.
     * @param poi the [Poi] shown on the component.
     */
    fun onPoiDetailsViewEvent(
        poiDetailViewEvent: PoiDetailViewEvent,
        poi: Poi,
    ) {}

    /**
     * Indicates that an action button is tapped on the [PoiDetailsView] component.
     *
     * @param poiButton the [PoiButton] tapped.
     * @param poi the [Poi] shown on the component.
     */
    fun onPoiDetailsButtonAction(
        poiButton: PoiButton,
        poi: Poi,
    ) {}

    /**
     * Method that will be called by the [PoiDetailsView] instance when the a [Poi] is set and displayed or after the calculation of the
     * route to poi is complete and provides the caller with the result of the calculation.
     * The method is not usable from within the [PoiDetailsView] instance.
     * It is best used on the [RouteCalculationManager] instance level, if the implementation inherits
     * the route manager methods functionality.
     *
     * @param poi the [Poi] instance set to the component.
     * @param isForNavigation a flag that indicates if the route calculation was initiated from
     * navigation button or route preview button.
     * @param route the calculated [Route] instance.
     * @param errorMessage if any error occurred while calculation of route, this argument will carry the message.
     */
    fun onPoiDetailRouteCalculationFinished(
        poi: Poi,
        route: Route?,
        isForNavigation: Boolean,
        errorMessage: PTRBaseError?
    ) {}

    /**
     * Sets the shadowed mask view as a full view screen to disable user
     * interaction with the components of the [PoiDetailsView].
     *
     * @param poiDetailsView the [PoiDetailsView] widget.
     * @param isLoading [Boolean] to disable loader (loader is visible if `true`).
     */
    fun setLoading(poiDetailsView: PoiDetailsView, isLoading: Boolean) {}

    /**
     * Enables or disables interaction with buttons on the information view of the [PoiDetailsView].
     *
     * @param poiDetailsView the [PoiDetailsView] widget.
     * @param isEnabled [Boolean] to disable certain interaction with UI elements (enabled if `true`).
     */
    fun setBottomButtonEnabled(poiDetailsView: PoiDetailsView, isEnabled: Boolean) {}

    /**
     * Sets the [Poi] and fills the relevant [PoiDetailsView] fields.
     *
     * @param poiDetailsView the [PoiDetailsView] widget.
     * @param poiDetailsModel the [PoiDetailsModel] model data, strong type of [Poi].
     * @param isFromNavigation (optional) if called form navigation
     * @param origin (optional) the origin of the event
     */
    fun setModelAndShowWithOrigin(
        poiDetailsView: PoiDetailsView,
        poiDetailsModel: PoiDetailsModel,
        isFromNavigation: Boolean? = null,
        origin: PTRPoiEventOrigin = PTRPoiEventOrigin.Unknown,
    ) {}
}
