package com.brabevel.core

import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Fallback for a null POI container: logs a warning, then passes null on.
 */
internal object PoisNullLogger: () -> PoiContainer? {

    override fun invoke(): PoiContainer? {
        Plog.w("getPois(level, type, shouldSortByProximity) returned null")
        return null
    }
}
