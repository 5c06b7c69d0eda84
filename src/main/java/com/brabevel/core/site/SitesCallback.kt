/*
 * Wraps each native site pointer in a Site and passes the list to the optional callback.
 */
package com.brabevel.core.site

import com.brabevel.core.management.models.Site
import com.brabevel.core.util.CppSharedPtr

class SitesCallback(private val callback: ((List<Site>) -> Unit)?

): SiteManagerImpl.InternalListener {

    override fun onSites(sites: Array<CppSharedPtr>) {
        callback?.invoke(sites.map { Site(it) })

    }
}
