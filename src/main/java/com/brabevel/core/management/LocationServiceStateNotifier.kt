/*
 * Reads isLocationServicesEnabled from the held PermissionManager on every invoke and passes that
 * fresh value to the listener.
 */
package com.brabevel.core.management

class LocationServiceStateNotifier(private val locationServices: PermissionManager)
    : (PermissionManager.Listener) -> Unit {

    override fun invoke(listener: PermissionManager.Listener) {
        listener.onLocationServiceStateUpdate(locationServices.isLocationServicesEnabled())
    }
}
