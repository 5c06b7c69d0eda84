/*
 * Hands the given listener a location permission grant carrying the Always state.
 */
package com.brabevel.core.management

object LocationPermissionAlwaysNotifier : (PermissionManager.Listener) -> Unit {
    override fun invoke(listener: PermissionManager.Listener) {
        listener.onLocationPermissionGranted(LocationPermissionState.Always)
    }
}
