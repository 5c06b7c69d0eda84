package com.brabevel.core.geofence

/**
 * Chosen in Geofence.type from the native global flag: a global geofence gives GPS, otherwise
 * BEACON.
 */
enum class GeofenceType {
    /** Geofences that have a defined floor and are triggered based on the beacons that are close to the user. */
    BEACON,

    /**
     * Geofences that have no defined floor and are triggered based on the device's GPS coordinates.
     */
    GPS
}
