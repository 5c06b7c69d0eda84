/*
 * A property delegate that holds one listener for a PTRMapWidgetFragment and keeps the fragment's
 * registration in step with it. Assigning a value removes the previous listener from the fragment
 * and adds the new one. Null and the listed listener types are swapped right away. Any other type
 * waits until the map fragment's ready-task handler runs it. Assignments whose owner is not a
 * PTRMapWidgetFragment change nothing.
 */
package com.brabevel.ui.map.helpers

import com.brabevel.core.management.PTRListener
import com.brabevel.ui.map.models.events_listeners.ExitButtonEventsListener
import com.brabevel.ui.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.ui.map.models.events_listeners.MapEventsListener
import com.brabevel.ui.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.ui.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.ui.map.models.events_listeners.PositionUpdatesEventsListener
import com.brabevel.ui.map.models.events_listeners.SearchEventsListener
import com.brabevel.ui.map.models.events_listeners.ToastMessageEventsListener
import com.brabevel.ui.map.views.PTRMapFragment
import com.brabevel.ui.map.views.PTRMapWidgetFragment

import kotlin.reflect.KProperty

class PTRHandler<T : PTRListener?>(
    private var handler: T?
) {

    /**
     * Returns the last value applied by initValues; a deferred value shows up here only once it
     * has run.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return handler
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        val mapWidgetFragment: PTRMapWidgetFragment? = thisRef as? PTRMapWidgetFragment?
        if(mapWidgetFragment != null ){
            if(value is MapWidgetEventsListener ||
                value is MapEventsListener ||
                value is PositionUpdatesEventsListener ||
                value is SearchEventsListener ||
                value is ExitButtonEventsListener ||
                value is ToastMessageEventsListener ||
                value is MarkMyCarButtonEventsListener ||
                value is InfoButtonEventsListener ||
                value == null
            ) initValues(mapWidgetFragment, value)
            else{
                // Other listeners are attached once the map fragment is ready
                val mapFragment: PTRMapFragment? = mapWidgetFragment.mapFragment
                // If the map fragment or its handler is null, the assignment is dropped.
                mapFragment?.fragmentReadyTaskHandler?.handle {
                    initValues(mapWidgetFragment, value)
                }
            }
        }
    }

    private fun initValues(mapWidgetFragment: PTRMapWidgetFragment, value: T?) {
        // Removes whatever listener is current when this runs. For a deferred assignment, that may
        // be a value set later than this one.
        handler?.let { mapWidgetFragment.removeListener(it) }
        value?.let { mapWidgetFragment.addListener(it) }
        handler = value
    }
}
