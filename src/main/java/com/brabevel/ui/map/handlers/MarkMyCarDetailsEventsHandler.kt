/*
 * Routes Mark My Car bottom-sheet events and car route results to the map widget's coordinator.
 * The handler holds its fragment weakly and reads the coordinator, widget config and binding from
 * it on each call. Event handling first checks the widget config's Mark My Car flag, then picks
 * one coordinator method per event. Route results are forwarded without that check.
 */
package com.brabevel.ui.map.handlers

import android.view.View

import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.ui.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.ui.map.models.events_listeners.MarkMyCarDetailsEventsListener
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.wayfinding.MarkMyCarBottomSheet

import java.lang.ref.WeakReference

class MarkMyCarDetailsEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) : MarkMyCarDetailsEventsListener {

    /**
     * Held weakly so the handler does not keep the fragment alive. Each callback returns early
     * once the fragment has been collected.
     */
    private val mapWidgetFragment: WeakReference<PTRMapWidgetFragment> = WeakReference(mapWidgetFragment)

    /**
     * The executor is named with the fragment class's toString(), such as "class
     * com.brabevel.ui.map.views.PTRMapWidgetFragment".
     */
    internal val executor = PointrExecutor(PTRMapWidgetFragment::class.java.toString())

    override fun onMarkMyCarDetailsEvent(markMyCarSheet: MarkMyCarBottomSheet, markMyCarDetailsEvent: MarkMyCarDetailsEvent) {
        val widgetFragment = mapWidgetFragment.get() ?: return

        // When the flag is off, every event is dropped after an error log and the coordinator is
        // never called.
        if (!widgetFragment.widgetConfig.isMarkMyCarEnabled) {
            Plog.e("Mark my car is not enabled")
            return
        }

        Plog.v("Mark my car is enabled")
        Plog.v("MarkMyCarDetailEvent: $markMyCarDetailsEvent")

        val mapWidgetCoordinator = widgetFragment.coordinator
        // The coordinator is nullable, so a missing coordinator turns any branch into a no-op
        // after the verbose logs.
        when (markMyCarDetailsEvent) {
            MarkMyCarDetailsEvent.Mark -> mapWidgetCoordinator?.onMarkMyCar()
            MarkMyCarDetailsEvent.Select -> mapWidgetCoordinator?.onSelectMyCar()
            MarkMyCarDetailsEvent.Navigate -> mapWidgetCoordinator?.onNavigateMyCar()
            MarkMyCarDetailsEvent.Save -> mapWidgetCoordinator?.onSaveMyCar()
            MarkMyCarDetailsEvent.Edit -> mapWidgetCoordinator?.onEditMyCar()
            MarkMyCarDetailsEvent.Clear -> mapWidgetCoordinator?.onClearMyCar()
            // Close and Dismiss both pass the SDK's current car feature, which is null if Pointr
            // is not available or no car is stored.
            MarkMyCarDetailsEvent.Close -> mapWidgetCoordinator?.onCloseMarkMyCar(Pointr.getPointr()?.myCarFeature)
            MarkMyCarDetailsEvent.Cancel -> {
                val carFeature = Pointr.getPointr()?.myCarFeature
                val mapWidgetBinding = widgetFragment.mapWidgetBinding
                // Editing is inferred from the UI rather than from stored state: a car feature
                // must exist and the car pin view must be visible. A saved car with a hidden pin
                // gives false.
                val isEditing = carFeature != null
                    && mapWidgetBinding != null
                    && mapWidgetBinding.carPinView != null
                    && mapWidgetBinding.carPinView!!.visibility == View.VISIBLE
                mapWidgetCoordinator?.onCancelMarkMyCar(isEditing)
            }
            MarkMyCarDetailsEvent.Dismiss -> mapWidgetCoordinator?.onCloseMarkMyCar(Pointr.getPointr()?.myCarFeature)
            else -> {}
        }
    }

    override fun onMarkMyCarRouteCalculationFinished(
        carFeature: PositionAware,
        route: Route?,
        errorMessage: PTRBaseError?
    ) {
        val widgetFragment = mapWidgetFragment.get() ?: return

        // Passed through unchanged, with no Mark My Car enabled check, so results still arrive
        // when the feature flag is off.
        widgetFragment.coordinator?.onMarkMyCarRouteCalculationFinished(carFeature, route, errorMessage)
    }
}
