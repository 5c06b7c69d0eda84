/*
 * Contract for a geofence source that sends events to registered Listener objects. Beacon
 * geofences are queried per site, and both the site and the result may be null. GPS geofences and
 * the geofences currently inside are exposed as properties.
 */
package com.brabevel.core.management

import com.brabevel.core.geofence.Geofence
import com.brabevel.core.geofence.GeofenceEvent
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.JniAccess

interface GeofenceManager: Advertiser<GeofenceManager.Listener> {

    fun getBeaconGeofences(site: Site?): List<Geofence>?

    val gpsGeofences: List<Geofence>
    val insideGeofences: List<Geofence>

    interface Listener: PTRListener {
        @JniAccess(source = ["GeofenceManagerListenerWrapper.hpp"], method = ["constructor"])
        fun onGeofenceManagerGeofenceEvent(geofenceEvent: GeofenceEvent)
    }
}
