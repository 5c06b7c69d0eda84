package com.brabevel.core

import com.brabevel.core.management.models.Poi
import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Fallback for a null POI array: logs a warning, then passes null on.
 */
internal object PoisNullLogger: () -> Array<Poi>? {

    override fun invoke(): Array<Poi>? {
        Plog.w("getPois(level, type, shouldSortByProximity) returned null")
        return null
    }
}
