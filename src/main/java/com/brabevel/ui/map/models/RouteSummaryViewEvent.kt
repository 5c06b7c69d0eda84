package com.brabevel.ui.map.models

/**
 * The events a route summary view reports, for its buttons or when it becomes visible.
 */
enum class RouteSummaryViewEvent {
    /**
     Dismiss button pressed
     */
    DISMISS,
    /**
     navigate button pressed
     */
    NAVIGATE,
    /**
     route summary view became visible on screen
     */
    SHOWN,
    /**
     route summary view expand button pressed
     */
    EXPAND,
    /**
     route summary view collapse button pressed
     */
    COLLAPSE
}
