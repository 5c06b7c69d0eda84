/*
 * Reads a position's heading accuracy through the given native pointer on each call; the result
 * may be null.
 */
package com.brabevel.core

import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.util.CppSharedPtr

internal class PositionHeadingAccuracyGetter(
        private val position: CalculatedPosition,
        private val ptr: CppSharedPtr): () -> Double? {

    override fun invoke(): Double? {
        return position.getHeadingAccuracy0(ptr)
    }
}
