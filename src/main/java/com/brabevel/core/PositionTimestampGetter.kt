/*
 * Reads a position's timestamp through the given native pointer on each call; the result may be
 * null.
 */
package com.brabevel.core

import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.util.CppSharedPtr

internal class PositionTimestampGetter(
        private val position: CalculatedPosition,
        private val ptr: CppSharedPtr): () -> Long? {

    override fun invoke(): Long? {
        return position.getTimestamp0(ptr)
    }
}
