package com.brabevel.core

import com.brabevel.core.management.models.Site
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.util.CppSharedPtr

/**
 * Reads the position's site from the native object; Position keeps the value in a lazy property.
 */
internal class SiteLazy(
        private val position: Position,
        private val ptr: CppSharedPtr): () -> Site {

    override fun invoke(): Site {
        return Site(position.getSite0(ptr))
    }
}
