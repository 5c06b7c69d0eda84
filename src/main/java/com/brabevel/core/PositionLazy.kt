package com.brabevel.core

import com.brabevel.core.positioning.model.Position
import com.brabevel.core.positioning.model.PositionAware

/**
 * Reads the position of a PositionAware object from the native side; the caller keeps it in a
 * lazy property.
 */
internal class PositionLazy(private val positionAware: PositionAware): () -> Position {

    override fun invoke(): Position {
        return positionAware.getPosition0(positionAware.cppSharedPtr)
    }
}
