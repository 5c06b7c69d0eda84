/*
 * Wraps a native line string, built from JSON or a list of points, whose points are read natively
 * once and cached.
 */
package com.brabevel.core.geometry

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

class GeoLineString(geoLineStringCppSharedPtr: CppSharedPtr) : Geometry(
    geoLineStringCppSharedPtr
) {

    val points: List<GeoPoint> by lazy { getPoints0(cppSharedPtr) }

    constructor(json: String) : this(fromJson(json).cppSharedPtr)

    /**
     * The native factory returns a Geometry wrapper, and only its pointer is reused to construct
     * this object.
     */
    constructor(geoPoints: List<GeoPoint>) : this(createGeoLineStringFromPoints0(geoPoints).cppSharedPtr)

    companion object {

        init {
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun createGeoLineStringFromPoints0(geoPoints: List<GeoPoint>): Geometry
    }

    private external fun getPoints0(cppSharedPtr: CppSharedPtr): List<GeoPoint>

}
