/*
 * Enumerates named tracking-mode rules covering permission, location service, navigation, focus
 * and fallback cases.
 */
package com.brabevel.ui.map.models

enum class TrackingModeRuleName {
    LOCATION_PERMISSION_REQUIRED,
    LOCATION_SERVICES_DISABLED,
    FINE_TUNING_ACTIVE,
    GPS_FIRST_STATE_CHANGE,
    NAVIGATION_ACTIVE,
    FOCUS_OFF,
    FIRST_INDOOR_POSITION,
    ROTATION_TOGGLE,
    NOT_AVAILABLE,
    POSITION_TRACKING,
    ROUTE_TRACKING,
    DEFAULT
}
