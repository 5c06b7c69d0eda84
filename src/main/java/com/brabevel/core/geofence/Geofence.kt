package com.brabevel.core.geofence

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.geometry.GeoCircle
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

/**
 * Object used to represent a geographic area that can be used for triggering geofence events.
 */
@JniAccess(method = [""], source = ["GeofenceManager.cpp"])
class Geofence(cppSharedPtr: CppSharedPtr) : PTRFeature(cppSharedPtr) {
    private external fun isInside0(nativeRef: CppSharedPtr): Boolean

    /**
     * Read from native once on first access and cached. Later changes in the native object are not
     * reflected.
     */
    val isInside: Boolean by lazy {
        isInside0(cppSharedPtr)
    }

    /**
     * Check whether the given [GeoPoint] falls within the geofence.
     *
     * @param point [GeoPoint] to be tested.
     *
     * @return True if [point] falls within [Geofence], false otherwise.
     */
    operator fun contains(point: GeoPoint): Boolean {
        // Tests the point against the geometry, separately from isInside, which holds the cached
        // native state.
        return geometry.isInside(point)
    }

    private external fun isGlobal0(nativeRef: CppSharedPtr): Boolean

    /**
     * Whether this geofence is a global or beacon geofence.
     */
    val type: GeofenceType by lazy {
        // A global geofence maps to GPS and every other one to BEACON. The result is computed
        // once.
        if (isGlobal0(cppSharedPtr)) {
            GeofenceType.GPS
        } else  {
            GeofenceType.BEACON
        }
    }
    /**
     * Computed from the geometry on first use and then reused.
     */
    val enclosingCircle: GeoCircle by lazy { geometry.enclosingCircle }

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }
}
