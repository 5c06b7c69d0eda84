package com.brabevel.core

import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.util.CppSharedPtr

/**
 * Reads the position's level from the native object; Position keeps the value in a lazy property.
 */
internal class LevelLazy(
        private val position: Position,
        private val ptr: CppSharedPtr): () -> Level? {

    override fun invoke(): Level? {
        return position.getLevel0(ptr)?.let { Level(it) }
    }
}
