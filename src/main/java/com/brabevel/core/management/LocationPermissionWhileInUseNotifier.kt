/*
 * Hands the given listener a location permission grant carrying the WhileInUse state.
 */
package com.brabevel.core.management

object LocationPermissionWhileInUseNotifier : (PermissionManager.Listener) -> Unit {
    override fun invoke(listener: PermissionManager.Listener) {
        listener.onLocationPermissionGranted(LocationPermissionState.WhileInUse)
    }
}
