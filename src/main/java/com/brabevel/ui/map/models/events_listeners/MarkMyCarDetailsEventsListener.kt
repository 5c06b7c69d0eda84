package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.views.wayfinding.MarkMyCarBottomSheet

/**
 * Specifies methods that a class can use to receive notification from the
 * [MarkMyCarBottomSheet].
 *
 * Implement this interface and set an object of same type as a listener
 * in order to receive update regarding the internal state of the [MarkMyCarBottomSheet].
 * If the listener is set, they will be triggered internally.
 */
interface MarkMyCarDetailsEventsListener : PTRListener {

    /**
     * Called with the [MarkMyCarDetailsEvent] matching the button pressed on [markMyCarSheet].
     * Dismiss is also fired when the route is calculated successfully, so receiving it does not
     * mean an error callout was shown. The default body is empty, so ignoring these events needs
     * no override.
     */
    fun onMarkMyCarDetailsEvent(
        markMyCarSheet: MarkMyCarBottomSheet,
        markMyCarDetailsEvent: MarkMyCarDetailsEvent
    ) {}

    /**
     * Method that will be called by the [MarkMyCarBottomSheet] instance when the [MarkMyCarBottomSheet] is displayed or after the calculation of the
     * route to marked car is complete and provides the caller with the result of the calculation.
     * The method is not usable from within the [MarkMyCarBottomSheet] instance.
     * It is best used on the [RouteCalculationManager] instance level, if the implementation inherits
     * the route manager methods functionality.
     *
     * @param carFeature a [PositionAware] car data object
     * @param route the calculated [Route] instance.
     * @param errorMessage if any error occurred while calculation of route, this argument will carry the message.
     */
    fun onMarkMyCarRouteCalculationFinished(
        carFeature: PositionAware,
        route: Route?,
        errorMessage: PTRBaseError?
    ) { }
}
