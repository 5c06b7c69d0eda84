/*
 * Defines the error kinds shown in the UI, each carrying optional retry and dismiss callbacks and
 * a UI error, plus an analytics label for each kind. pathFailureReason inspects the running Pointr
 * instance to decide why a route could not be produced, and logs the matching ErrorCause along the
 * way.
 */
package com.brabevel.core.util.models.error

import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRUIError

enum class PTRError {
    NoLocationServices,
    NoBluetooth,
    NoLocationAuthorization,
    NoPosition,
    NoRoute,
    Generic,
    InvalidUrl,
    MapLoadingGenericError,
    MapRetrievalError,
    NoSite,
    NoBuilding,
    NoLevel,
    NoPoi,
    InvalidCoordinate,
    NoLocationPermission,
    NoBluetoothPermission,
    NoPoiCategory,
    LowHeadingAccuracy
    ;

    /**
     * Enum constants are single shared instances, so these three properties are global mutable
     * state: setting retryAction on NoRoute replaces it for every holder of NoRoute until it is
     * overwritten or cleared.
     */
    var retryAction: (() -> Unit)? = null
    var dismissAction: (() -> Unit)? = null
    var ptrUIError: PTRUIError? = null

    companion object {
        /**
         * Recomputed on every read; the checks run top to bottom and the first failing one decides
         * the result, so a device with Bluetooth off and no position reports NoBluetooth, not
         * NoPosition.
         */
        val pathFailureReason: PTRError
            get() {
                val calculatedPosition = Pointr.getPointr()?.positioningManager?.currentCalculatedPosition
                // When Pointr or its permission manager is unavailable, the let block is skipped
                // and the getter falls through to NoRoute without logging anything.
                Pointr.getPointr()?.permissionManager?.let {
                    return when {
                        !it.isLocationServicesEnabled() -> {
                            Plog.e(ErrorCategory.PermissionError, ErrorCause.LocationServicesNotEnabled)
                            NoLocationServices
                        }
                        !it.hasLocationPermissionAlwaysOrWhileInUse -> {
                            Plog.e(ErrorCategory.PermissionError, ErrorCause.LocationPermissionsNotGranted)
                            NoLocationPermission
                        }
                        // Approximate-only location yields the same result and logged cause as a
                        // missing location permission.
                        it.hasLocationPermissionNotPrecise -> {
                            Plog.e(ErrorCategory.PermissionError, ErrorCause.LocationPermissionsNotGranted)
                            NoLocationPermission
                        }
                        !it.hasBluetoothPermission -> {
                            Plog.e(ErrorCategory.PermissionError, ErrorCause.BluetoothPermissionsNotGranted)
                            NoBluetoothPermission
                        }
                        !it.isBluetoothServicesEnabled() -> {
                            Plog.e(ErrorCategory.PermissionError, ErrorCause.BluetoothNotEnabled)
                            NoBluetooth
                        }
                        calculatedPosition == null -> {
                            Plog.e(ErrorCategory.BlueDotFailure, ErrorCause.NoPosition)
                            NoPosition
                        }
                        else -> {
                            // Reached only when every permission and service is available and a
                            // position exists, so the route itself is blamed.
                            Plog.e(ErrorCategory.WayfindingFailure, ErrorCause.RouteSessionFailed)
                            NoRoute
                        }
                    }

                }
                return NoRoute
            }
    }
}

/**
 * The when covers all 18 entries without an else, so adding a PTRError fails compilation until a
 * label is added; NoPosition and NoBluetooth share one label and can't be told apart in analytics.
 */
internal val PTRError.analyticsDescription: String
    get() = when (this) {
        PTRError.Generic -> "Generic"
        PTRError.InvalidUrl -> "Invalid URL"
        PTRError.MapLoadingGenericError -> "MapLoadingGenericError"
        PTRError.MapRetrievalError -> "MapRetrievalError"
        PTRError.NoSite -> "NoSite"
        PTRError.NoBuilding -> "NoBuilding"
        PTRError.NoLevel -> "NoLevel"
        PTRError.NoPoi ->  "NoPoi"
        PTRError.InvalidCoordinate ->"InvalidCoordinate"
        PTRError.NoLocationPermission -> "Location permission off"
        PTRError.NoBluetoothPermission -> "BLE permission off"
        PTRError.NoPoiCategory -> "NoPoiCategory"
        PTRError.NoRoute -> "No path available"
        PTRError.NoPosition -> "No GPS or BLE off"
        PTRError.NoBluetooth -> "No GPS or BLE off"
        PTRError.NoLocationAuthorization ->"NoLocationAuthorization"
        PTRError.NoLocationServices -> "Location services off"
        PTRError.LowHeadingAccuracy -> "LowHeadingAccuracy"
    }
