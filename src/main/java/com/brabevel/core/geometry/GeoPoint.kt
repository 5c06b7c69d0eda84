/*
 * Wraps a native point, created from latitude and longitude or from JSON, and used as the base of
 * GeoCircle. Coordinates are read natively once and cached, while distances are computed in native
 * code on every call.
 */
package com.brabevel.core.geometry

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

open class GeoPoint(cppSharedPtr: CppSharedPtr) : Geometry(cppSharedPtr) {

    /**
     * The Double type of lat and lon comes from their native getters, which run only on first
     * access.
     */
    val lat by lazy { getLat0(cppSharedPtr) }

    val lon by lazy { getLon0(cppSharedPtr) }

    constructor(lat: Double, lon: Double) : this(createFromLatLon(lat, lon))

    constructor(json: String) : this(fromJson(json).cppSharedPtr)

    /**
     * Passes the other point's pointer first and this one second, matching the order of the native
     * parameters.
     */
    fun distanceTo(point: GeoPoint): Double = distanceTo0(point.cppSharedPtr, cppSharedPtr)

    companion object {
        init {
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun createGeoPoint0(lat: Double, lon: Double): CppSharedPtr

        internal fun createFromLatLon(lat: Double, lon: Double) = createGeoPoint0(lat, lon)
    }

    private external fun getLat0(thisCppSharedPtr: CppSharedPtr): Double

    private external fun getLon0(thisCppSharedPtr: CppSharedPtr): Double

    private external fun distanceTo0(pointCppSharedPtr: CppSharedPtr, thisCppSharedPtr: CppSharedPtr): Double
}
