/*
 * Wraps a native multi-polygon, built from JSON or a list of polygons, whose polygons are read
 * natively on first access and cached.
 */
package com.brabevel.core.geometry

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

class GeoMultiPolygon(geoPolyCppSharedPtr: CppSharedPtr) : Geometry(
    geoPolyCppSharedPtr
) {

    /**
     * The polygons go to native code, which returns a wrapper whose pointer this object reuses.
     */
    constructor(outer: List<GeoPolygon>) : this(createGeoMultiPolygon0(outer).cppSharedPtr)

    constructor(json: String) : this(fromJson(json).cppSharedPtr)

    val polygons by lazy { getPolygons0(cppSharedPtr) }

    companion object {
        init {
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun createGeoMultiPolygon0(outer: List<GeoPolygon>): GeoMultiPolygon
    }

    private external fun getPolygons0(cppSharedPtr: CppSharedPtr): List<GeoPolygon>

}
