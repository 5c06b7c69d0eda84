package com.brabevel.core.geofence

import com.brabevel.core.geometry.GeoCircle
import com.brabevel.core.util.JniAccess

/**
 * Built from native code through this constructor. id and timestamp may be null, and eventType can
 * be changed after construction.
 */
@JniAccess(method = ["constructor"], source = ["PositionDataSupplierWrapper.h"])
class GeofenceServiceEvent(
    /**
     * Returns the ID of the geofence.
     */
    val id: String?,

    /**
     * Returns the geofence shape.
     */
    val geoCircle: GeoCircle,

    /**
     * Returns the event type.
     */
    var eventType: Int,

     /**
     * Returns the timestamp of the event.
     */
    val timestamp: Long?
)
