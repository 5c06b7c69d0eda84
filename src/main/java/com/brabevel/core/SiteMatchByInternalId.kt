package com.brabevel.core

import com.brabevel.core.management.models.Site

/**
 * Receives every site and hands onComplete the one with the given internal identifier, or null.
 */
internal class SiteMatchByInternalId(
        private val onComplete: ((Site?) -> Unit)?,
        private val siteInternalIdentifier: String): (List<Site>) -> Unit {

    override fun invoke(sites: List<Site>) {
        onComplete?.invoke(sites.firstOrNull { it.identifier == siteInternalIdentifier })
    }
}
