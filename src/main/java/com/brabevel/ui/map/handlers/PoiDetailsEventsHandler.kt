/*
 * Handles POI detail view callbacks for the map widget, holding the fragment weakly. Route results
 * and view events are forwarded to the fragment's coordinator. Route results also feed a
 * get-directions analytics event, except for navigation routes and errors that lead to static
 * mode. Button taps are turned into web, phone or email intents on the fragment's activity, and
 * the three view-state callbacks do nothing here.
 */
package com.brabevel.ui.map.handlers

import androidx.fragment.app.FragmentActivity

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiButton
import com.brabevel.core.poi.models.PoiButtonAction
import com.brabevel.core.poi.models.PoiDetailViewEvent
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.maprefactor.coordinator.MapWidgetCoordinator
import com.brabevel.ui.map.models.PoiDetailsModel
import com.brabevel.ui.map.models.events_listeners.PoiDetailsEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.poi.PoiDetailsView
import com.brabevel.ui.util.openWebLink
import com.brabevel.ui.util.callPhoneNumber
import com.brabevel.ui.util.sendEmail

import java.lang.ref.WeakReference

internal class PoiDetailsEventsHandler(widgetFragment: PTRMapWidgetFragment) : PoiDetailsEventsListener {

    /**
     * A weak reference lets the fragment be collected while the POI view still holds this
     * listener. A null result skips the coordinator work.
     */
    private val ptrMapWidgetFragment: WeakReference<PTRMapWidgetFragment> = WeakReference(widgetFragment)

    /**
     * Loading state, model display and button enabling are left empty, so these calls change
     * nothing in the widget.
     */
    override fun setLoading(poiDetailsView: PoiDetailsView, isLoading: Boolean) {

    }

    override fun setModelAndShowWithOrigin(
        poiDetailsView: PoiDetailsView,
        poiDetailsModel: PoiDetailsModel,
        isFromNavigation: Boolean?,
        origin: PTRPoiEventOrigin
    ) {

    }

    override fun setBottomButtonEnabled(poiDetailsView: PoiDetailsView, isEnabled: Boolean) {

    }

    override fun onPoiDetailRouteCalculationFinished(
        poi: Poi,
        route: Route?,
        isForNavigation: Boolean,
        errorMessage: PTRBaseError?
    ) {


        // The coordinator is notified before any analytics decision, so it receives every result,
        // including navigation and static-mode errors.
        val fragment: PTRMapWidgetFragment? = ptrMapWidgetFragment.get()
        if (fragment != null) {
            val coordinator: MapWidgetCoordinator? = fragment.coordinator
            if (coordinator != null) {
                coordinator.onPoiDetailRouteCalculationFinished(poi, route, isForNavigation, errorMessage)
            }
        }
        // Navigation route calculations are only forwarded and never produce an analytics event.
        if (isForNavigation) {
            Plog.v("No need to send get directions event for navigation")
            return
        }
        // On success the event carries a null cause, the current calculated position (null if
        // Pointr or its positioning manager is missing) and the computed route.
        if (errorMessage == null) {
            Plog.v("Reporting get directions event with success")
            val pointr = Pointr.getPointr()
            if (pointr != null) {
                val reporter = pointr.analyticsManager
                reporter?.addGetDirectionsEvent(null, Pointr.getPointr()?.positioningManager?.currentCalculatedPosition, poi, route)
            }
        } else {
            // These causes lead to a switch to static mode, so no event is reported
            if (errorMessage.cause == ErrorCause.NoIndoorPosition
                || errorMessage.cause == ErrorCause.NoPosition
                || errorMessage.cause == ErrorCause.WayFindingOnlyWorksOnSite
                || errorMessage.cause == ErrorCause.NoSiteForPosition
            ) {
                Plog.v("will switch to static. no need to send event")
                return
            }
            // Any other cause is reported as a failed get-directions event. For example, a cause
            // outside the four listed above is logged by name and sent with the route, which may
            // be null.
            Plog.v("Reporting get directions event with failure: " + errorMessage.cause.name)
            val pointr = Pointr.getPointr()
            if (pointr != null) {
                val reporter = pointr.analyticsManager
                reporter?.addGetDirectionsEvent(errorMessage.cause, Pointr.getPointr()?.positioningManager?.currentCalculatedPosition, poi, route)
            }
        }
    }

    /**
     * Forwarded only when both the fragment and its coordinator are still present. Otherwise the
     * event is dropped without a log.
     */
    override fun onPoiDetailsViewEvent(poiDetailViewEvent: PoiDetailViewEvent, poi: Poi) {

        val fragment: PTRMapWidgetFragment? = ptrMapWidgetFragment.get()
        if (fragment != null) {
            val coordinator: MapWidgetCoordinator? = fragment.coordinator
            if (coordinator != null) {
                coordinator.onPoiDetailsViewEvent(poiDetailViewEvent, poi)
            }
        }
    }

    override fun onPoiDetailsButtonAction(poiButton: PoiButton, poi: Poi) {
        val mapWidgetFragment = ptrMapWidgetFragment.get()
        // The activity is null when the fragment has been collected or is not attached. In either
        // case no intent is launched and only an error is logged.
        val activity: FragmentActivity? = mapWidgetFragment?.activity
        if (activity != null) {

            // The intent information string is passed as-is to the matching helper: a URL for
            // href, a number for tel and an address for mailto.
            when (poiButton.action) {
                PoiButtonAction.href -> {
                    Plog.v("Opening web link: ${poiButton.intentInformation}")
                    openWebLink(activity, poiButton.intentInformation)
                }
                PoiButtonAction.tel -> {
                    Plog.v("Calling phone number: ${poiButton.intentInformation}")
                    callPhoneNumber(activity, poiButton.intentInformation)
                }
                PoiButtonAction.mailto -> {
                    Plog.v("Sending email to: ${poiButton.intentInformation}")
                    sendEmail(activity, poiButton.intentInformation)
                }
                // Custom buttons are only logged here, and no intent is started for them.
                PoiButtonAction.custom -> {
                    Plog.v("Custom action for button: ${poiButton.name}")
                }
                else -> {
                    // Handle unknown action
                    Plog.w("Unknown action for button: ${poiButton.name}")
                }
            }
        } else {
            Plog.e("Activity is null, cannot handle PoiButtonAction")
        }
    }

}
