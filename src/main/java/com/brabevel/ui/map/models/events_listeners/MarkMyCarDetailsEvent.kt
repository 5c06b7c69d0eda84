package com.brabevel.ui.map.models.events_listeners

/**
 * Defines the Mark My Car details event.
 *
 * These events correspond to the button of the [MarkMyCarBottomSheet].
 *
 * Listen to these events to know which MYC button has been pressed.
 *
 */
enum class MarkMyCarDetailsEvent {
    /**
     * The user wants to navigate to the car.
     */
    Navigate,
    /**
     * The user wants to save the car position.
     */
    Save,
    /**
     * The user wants to cancel Mark My Car process.
     */
    Cancel,
    /**
     * The user wants to close the MYC.
     */
    Close,
    /**
     * The user wants to edit the data of an already marked car.
     */
    Edit,
    /**
     * The user wants to clear the data of the already marked car.
     */
    Clear,
    /**
     * The user wants to mark the currently selected position as their car position.
     */
    Mark,
    /**
     * The user wants to mark the currently selected position as their car position.
     */
    Select,
    /**
     * The user wants to dismiss the error callout displayed when the route is not found.
     * It is also fired if the route is calculated successfully.
     */
    Dismiss
}
