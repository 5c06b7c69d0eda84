/*
 * Wraps a native geometry collection: the no-argument constructor has native code create one, and
 * the JSON constructor reuses the handle from Geometry.fromJson. The member geometries are fetched
 * natively once, on first access to geometries, and then cached.
 */
package com.brabevel.core.geometry

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr

class GeometryCollection internal constructor(geometryCollectionCppSharedPtr: CppSharedPtr) : Geometry(geometryCollectionCppSharedPtr) {

    companion object {
        init {
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun createGeometryCollection0() : GeoMultiLineString
    }

    constructor(json: String) : this(Geometry.fromJson(json).cppSharedPtr)
    constructor() : this(createGeometryCollection0().cppSharedPtr)

    val geometries: List<Geometry> by lazy { getGeometries0(cppSharedPtr) }

    private external fun getGeometries0(cppSharedPtr: CppSharedPtr): List<Geometry>
}
