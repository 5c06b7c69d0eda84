/*
 * Fallback for a failed POI lookup by identifier: when invoked it logs a warning with the site and
 * identifier, then yields null.
 */
package com.brabevel.core

import com.brabevel.core.poi.models.Poi
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog

internal class PoiNotFoundByIdentifierLogger(
        private val site: Site,
        private val poiIdentifier: String): () -> Poi? {

    fun logPoiNotFound() = Plog.w("Can't find poi for query" +
            "[siteId = $site and poiIdentifier=$poiIdentifier]")

    override fun invoke(): Poi? {
        logPoiNotFound()
        return null
    }
}
