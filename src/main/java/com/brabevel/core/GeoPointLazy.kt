package com.brabevel.core

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.util.CppSharedPtr

/**
 * Reads the position's geo point from the native object; Position keeps the value in a lazy property.
 */
internal class GeoPointLazy(
        private val position: Position,
        private val ptr: CppSharedPtr): () -> GeoPoint {

    override fun invoke(): GeoPoint {
        return position.getGeoPoint0(ptr)
    }
}
