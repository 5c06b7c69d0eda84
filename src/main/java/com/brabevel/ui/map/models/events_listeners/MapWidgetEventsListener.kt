package com.brabevel.ui.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.util.models.error.PTRError

/**
 * Defines the methods that a class can use to receive events from the underlying
 * [PTRMapWidgetFragment]'s state changes.
 *
 * This event listener will be used to notify you when a change has been performed thus triggering a
 * specific process on that fragment.
 * These change events involve state changes such as initialization, loading, changing components and so on.
 *
 * Implement this class and set an object of this type as a listener to the [PTRMapWidgetFragment]
 * instance in order to receive update about it's changes.
 */
interface MapWidgetEventsListener : PTRListener {

    /**
     * Method that will be called by the [PTRMapWidgetFragment] instance when the map starts the loading process.
     * This event is triggered prior to any other loading activity.
     *
     * @param siteInternalIdentifier site identifier of the loaded building
     */
    fun onDidStartLoading(siteInternalIdentifier: String) {}

    /**
     * Method that will be called by the [PTRMapWidgetFragment] instance when the map finishes the loading process.
     * This event is triggered after any other loading activity.
     *
     * Listen to this event if you need to perform an action after the map loading is
     * complete AND the map is ready to be used.
     *
     * @param error (Optional) The error message that is passed in case the loading of the
     * map has failed.
     */
    fun onDidEndLoading(error: String? = null) {}

    /**
     * Method that will be called by the [PTRMapWidgetFragment] instance when the a non-recoverable error happens.
     * Passes the occurred error in the argument of this method.
     *
     * Listen to this event if you need to perform an action after an error occured.
     * There is no logic attached so using this method is completely at user's discretion.
     *
     * @param error the information object of the occurred error.
     */
    fun onFailure(error: PTRError) {}

    /**
     * Method that will be called by the [PTRMapWidgetFragment] instance when component UI is about to show.
     * This event is triggered prior to any other activity.
     *
     * You have the option to pass an [action] that will be performed before showing the component UI.
     *
     * Listen to this event if you need to perform an action before anything is drawn.
     *
     * @param action the optional action to perform before showing the UI components.
     */
    fun onDidShowComponents(action: (() -> Unit)? = null) {}

    /**
     * This event is triggered before display of the Wayfinding Bottom Navigation View to the screen.
     *
     * Method that will be called by the [PTRMapWidgetFragment] instance when UI elements
     * of the map widget component need to be hidden.
     *
     * Listen to this event if you need to perform an action that requires it.
     * There is no logic attached so using this method is completely at user's discretion.
     */
    fun onMapWidgetWillDisplayWayfinding() {}

    /**
     * This event is triggered before dismissing of the Wayfinding Bottom Navigation View from the screen.
     *
     * Method that will be called by the [PTRMapWidgetFragment] instance when UI elements
     * of the map widget component need to be shown.
     *
     * Listen to this event if you need to perform an action that requires it.
     * There is no logic attached so using this method is completely at user's discretion.
     */
    fun onMapWidgetWillDismissWayfinding() {}

    /**
     * This event is triggered if there is an error occurred in when loading of building data.
     *
     * Method that will be called by the [PTRMapWidgetFragment] instance when loading of building data
     * state changes.
     *
     * Listen to this event if you need to perform an action that requires it.
     * There is no logic attached so using this method is completely at user's discretion.
     *
     * @param ptrDataLoadState which indicates the state of map loading.
     */
    fun onMapLoadStateUpdate(ptrDataLoadState: PtrDataLoadState) {}

}
