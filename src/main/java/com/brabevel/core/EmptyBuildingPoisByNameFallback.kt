package com.brabevel.core

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PoiContainer

/**
 * Fallback when native code returns no POI container for the building with the given name: logs a warning, then passes null on.
 */
internal class EmptyBuildingPoisByNameFallback private constructor(): () -> PoiContainer? {

    override fun invoke(): PoiContainer? {
        Plog.w("No POIs found for the building with the given name")
        return null
    }

    companion object {
        @JvmField
        val instance = EmptyBuildingPoisByNameFallback()
    }
}
