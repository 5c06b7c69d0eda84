package com.brabevel.core.geofence

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess
import java.io.Serializable
import java.util.Objects

/**
 * Object used to represent a triggered geofence event.
 */
@JniAccess(method = ["constructor"], source = ["GeofenceManagerListenerWrapper.hpp"])
class GeofenceEvent private constructor(private val nativeRef: CppSharedPtr): Serializable {

    private external fun getGeofence0(nativeRef: CppSharedPtr): CppSharedPtr
    /**
     * Returns the geofence of the event.
     *
     * @return A [Geofence], [Geofence] has its own type of [GeofenceType] and more
     */
    val geofence: Geofence
        get() = Geofence(getGeofence0(nativeRef))

    private external fun getGeofenceNotification0(nativeRef: CppSharedPtr): GeofenceNotification
    /**
     * Returns the notification of the event.
     *
     * @return A [GeofenceNotification], [GeofenceNotification] has id, message and timestamp of
     * the event
     */
    val geofenceNotification: GeofenceNotification
        get() = getGeofenceNotification0(nativeRef)

    private external fun getType0(nativeRef: CppSharedPtr): Int
    /**
     * Returns the type of the event.
     */
    val type: Int
        get() = getType0(nativeRef)

    /**
     * Only type and geofence are compared, each fetched through a native call. Two events with the
     * same type and geofence but different notifications are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as GeofenceEvent
        return type == that.type && geofence == that.geofence
    }

    override fun hashCode(): Int {
        return Objects.hash(type, geofence)
    }

    override fun toString(): String {
        // The text comes entirely from the native side.
        return toString0(nativeRef)
    }

    private external fun toString0(nativeRef: CppSharedPtr): String

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }
}
