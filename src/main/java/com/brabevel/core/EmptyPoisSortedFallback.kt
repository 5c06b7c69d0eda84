package com.brabevel.core

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PoiContainer

/**
 * Fallback when native code returns no POI container for the site sorted by proximity: logs a warning, then passes null on.
 */
internal class EmptyPoisSortedFallback private constructor(): () -> PoiContainer? {

    override fun invoke(): PoiContainer? {
        Plog.w("No POIs found for the site sorted by proximity")
        return null
    }

    companion object {
        @JvmField
        val instance = EmptyPoisSortedFallback()
    }
}
