package com.brabevel.core

import com.brabevel.core.management.models.Building
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.util.CppSharedPtr

/**
 * Reads the position's building from the native object; Position keeps the value in a lazy property.
 */
internal class BuildingLazy(
        private val position: Position,
        private val ptr: CppSharedPtr): () -> Building? {

    override fun invoke(): Building? {
        return position.getBuilding0(ptr)?.let { Building(it) }
    }
}
