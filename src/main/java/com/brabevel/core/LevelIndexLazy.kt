package com.brabevel.core

import com.brabevel.core.positioning.model.Position
import com.brabevel.core.util.CppSharedPtr

/**
 * Reads the position's level index from the native object; Position keeps the value in a lazy property.
 */
internal class LevelIndexLazy(
        private val position: Position,
        private val ptr: CppSharedPtr): () -> Int {

    override fun invoke(): Int {
        return position.getLevelIndex0(ptr)
    }
}
