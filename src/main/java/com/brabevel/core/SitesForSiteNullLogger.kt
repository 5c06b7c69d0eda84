package com.brabevel.core

import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Fallback for a null site list: logs a warning, then passes null on.
 */
internal object SitesForSiteNullLogger: () -> Array<Site>? {

    override fun invoke(): Array<Site>? {
        Plog.w("getSitesForSite(Level) returned null")
        return null
    }
}
