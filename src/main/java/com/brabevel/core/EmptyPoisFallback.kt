package com.brabevel.core

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PoiContainer

/**
 * Fallback when native code returns no POI container for the site with the given types: logs a warning, then passes null on.
 */
internal class EmptyPoisFallback private constructor(): () -> PoiContainer? {

    override fun invoke(): PoiContainer? {
        Plog.w("No POIs found for the site with the given types")
        return null
    }

    companion object {
        @JvmField
        val instance = EmptyPoisFallback()
    }
}
