package com.brabevel.core

import com.brabevel.core.positioning.model.Position
import com.brabevel.core.util.CppSharedPtr

/**
 * Reads the position's site identifier from the native object; Position keeps the value in a lazy property.
 */
internal class SiteIdentifierLazy(
        private val position: Position,
        private val ptr: CppSharedPtr): () -> String {

    override fun invoke(): String {
        return position.getSiteIdentifier0(ptr)
    }
}
