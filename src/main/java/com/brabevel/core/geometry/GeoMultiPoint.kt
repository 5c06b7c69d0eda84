/*
 * Wraps a native multi-point geometry, built from JSON or a list of points, whose points are read
 * natively once and cached.
 */
package com.brabevel.core.geometry

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

class GeoMultiPoint(geoMultiPointCppSharedPtr: CppSharedPtr) : Geometry(
        geoMultiPointCppSharedPtr
    ) {

    val points: List<GeoPoint> by lazy { getPoints0(cppSharedPtr) }

    constructor(json: String) : this(fromJson(json).cppSharedPtr)

    /**
     * Accepts only an ArrayList, although the native factory takes any List.
     */
    constructor(geoPoints: ArrayList<GeoPoint>) : this(createGeoMultiPointFromPoints0(geoPoints).cppSharedPtr)

    companion object {
        init {
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun createGeoMultiPointFromPoints0(geoPoints: List<GeoPoint>): Geometry
    }

    private external fun getPoints0(cppSharedPtr: CppSharedPtr): List<GeoPoint>
}
