/*
 * Plain value holder for a geofence notification's id, message and timestamp.
 */
package com.brabevel.core.geofence

data class GeofenceNotification(
    val id: String,
    val message: String,
    val timeStamp: Long
)
