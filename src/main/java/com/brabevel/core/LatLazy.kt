package com.brabevel.core

import com.brabevel.core.positioning.model.Position
import com.brabevel.core.util.CppSharedPtr

/**
 * Reads the position's latitude from the native object; Position keeps the value in a lazy property.
 */
internal class LatLazy(
        private val position: Position,
        private val ptr: CppSharedPtr): () -> Double {

    override fun invoke(): Double {
        return position.getLat0(ptr)
    }
}
