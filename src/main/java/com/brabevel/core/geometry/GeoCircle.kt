/*
 * Wraps a native circle as a GeoPoint subtype, created from latitude, longitude and radius or by
 * parsing JSON. Center and radius are each read natively once and then cached.
 */
package com.brabevel.core.geometry

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

class GeoCircle(geoCircleCppSharedPtr: CppSharedPtr) : GeoPoint(geoCircleCppSharedPtr) {
    val center: GeoPoint by lazy { getCenter0(cppSharedPtr) }

    val radius: Double by lazy { getRadius0(cppSharedPtr) }

    constructor(lat: Double, lon: Double, radius: Double) : this(
        createFromLatLonRadius(
            lat,
            lon,
            radius
        )
    )

    /**
     * Any geometry pointer that Geometry.fromJson returns is accepted here, with no type test in
     * this constructor.
     */
    constructor(json: String) : this(Geometry.fromJson(json).cppSharedPtr)

    companion object {

        init {
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun createGeoCircle0(lat: Double, lon: Double, radius: Double): CppSharedPtr

        // Module-internal factory that returns the pointer to the new native circle.
        internal fun createFromLatLonRadius(lat: Double, lon: Double, radius: Double): CppSharedPtr =
            createGeoCircle0(lat, lon, radius)
    }

    private external fun getCenter0(geoCircleCppSharedPtr: CppSharedPtr): GeoPoint
    private external fun getRadius0(geoCircleCppSharedPtr: CppSharedPtr): Double
}
