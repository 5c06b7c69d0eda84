/*
 * Bundles into one immutable value the permission, location-service, toast, navigation and
 * position state together with the previous and requested map tracking modes.
 */
package com.brabevel.ui.map.models

import com.brabevel.core.positioning.model.CalculatedPosition

/**
 * As a data class, its equality and copy() cover every field.
 */
data class TrackingModeTransitionState(
    val hasLocationPermission: Boolean,
    val didDismissLocationPermissionToast: Boolean,
    val didDismissLocationServiceRequiredToast: Boolean,
    val isLocationServicesEnabled: Boolean,
    val isPositioningDisabled: Boolean,
    val isNavigating: Boolean,
    val currentPosition: CalculatedPosition?,
    val currentToastType: String?,
    val previousMode: MapTrackingMode,
    val newMode: MapTrackingMode
)
