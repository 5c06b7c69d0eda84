/*
 * Base for geometries backed by a shared native handle that subclasses pass up. Companion
 * initialization calls Pointr.loadLibrary() before any native call here, and fromJson returns the
 * Geometry built by native parsing.
 */
package com.brabevel.core.geometry

import com.brabevel.core.management.Pointr
import com.brabevel.core.positioning.model.BoundingBox
import com.brabevel.core.util.CppSharedPtr

/**
 * The parent Kotlin class for the C++ Geometry.
 */
abstract class Geometry(@JvmField val cppSharedPtr: CppSharedPtr) {

    companion object {
        init {
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun fromJson0(json: String) : Geometry

        fun fromJson(json: String) : Geometry {
            return fromJson0(json)
        }
    }

    /**
     * Type, enclosing circle and bounding box are each computed natively on first access and
     * cached for the object's lifetime.
     */
    val type: GeometryType by lazy { getType0(cppSharedPtr) }
    val enclosingCircle: GeoCircle by lazy { getEnclosingCircle0(cppSharedPtr) }
    val boundingBox: BoundingBox by lazy { getBoundingBox0(cppSharedPtr) }

    /**
     * Not cached: each call goes to native code again.
     */
    fun isInside(location: GeoPoint): Boolean {
        return getIsInside1(location.cppSharedPtr, cppSharedPtr)
    }

    private external fun getType0(geometryPtr: CppSharedPtr): GeometryType
    private external fun getEnclosingCircle0(geometryPtr: CppSharedPtr): GeoCircle
    private external fun getBoundingBox0(geometryPtr: CppSharedPtr): BoundingBox
    private external fun getIsInside1(location: CppSharedPtr, geoCircleCppSharedPtr: CppSharedPtr): Boolean
}
