/*
 * Wraps a native polygon handle: the public constructors get a handle from native code and pass it
 * to the internal constructor. The handle is built either from an outer ring plus optional inner
 * rings or by parsing JSON. The outer and inner rings are read from native code once, on first
 * access, and then cached.
 */
package com.brabevel.core.geometry

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

class GeoPolygon internal constructor(geoPolyCppSharedPtr: CppSharedPtr) : Geometry(geoPolyCppSharedPtr) {

    companion object {
        init {
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun createGeoPolygonFromPoints0(geoPoints: List<GeoPoint>) : Geometry
        @JvmStatic
        private external fun createGeoPolygon0(outer: List<GeoPoint>, inners: List<List<GeoPoint>>) : GeoPolygon
    }

    val outer: List<GeoPoint> by lazy { getOuter0(cppSharedPtr) }
    val inners: List<List<GeoPoint>> by lazy { getInners0(cppSharedPtr) }

    constructor(outer: List<GeoPoint>, inners: List<List<GeoPoint>> = emptyList()) : this(createGeoPolygon0(outer, inners).cppSharedPtr)
    constructor(json: String) : this(Geometry.fromJson(json).cppSharedPtr)

    private external fun getOuter0(cppSharedPtr: CppSharedPtr): List<GeoPoint>
    private external fun getInners0(cppSharedPtr: CppSharedPtr): List<List<GeoPoint>>
}
