package com.brabevel.core

import com.brabevel.core.management.models.Site

/**
 * Receives every site and hands onComplete the one with the given external identifier, or null.
 */
internal class SiteMatchByExternalId(
        private val onComplete: ((Site?) -> Unit)?,
        private val externalIdentifier: String): (List<Site>) -> Unit {

    override fun invoke(sites: List<Site>) {
        onComplete?.invoke(sites.firstOrNull { it.externalIdentifier == externalIdentifier })
    }
}
