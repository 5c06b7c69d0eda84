package com.brabevel.core

import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Fallback for a null level POI container: logs a warning, then passes null on.
 */
internal object SitesForSiteNullLogger: () -> PoiContainer? {

    override fun invoke(): PoiContainer? {
        Plog.w("getSitesForSite(Level) returned null")
        return null
    }
}
