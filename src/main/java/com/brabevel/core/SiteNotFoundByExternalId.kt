package com.brabevel.core

import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog

/**
 * Fallback for a failed external identifier lookup: logs a warning and returns null.
 */
internal class SiteNotFoundByExternalId(private val identifier: String): () -> Site? {

    override fun invoke(): Site? {
        Plog.w("Can't find site for external identifier = $identifier")
        return null
    }
}
