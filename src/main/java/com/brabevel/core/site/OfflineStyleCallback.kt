package com.brabevel.core.site

/** Passes the offline style JSON url of a site on to the given callback. */
class OfflineStyleCallback(private val callback: ((offlineStyleJsonUrl: String) -> Unit)?  ): SiteManagerImpl.InternalListener {
    /**
     * A null callback makes the native result drop silently.
     */
    override fun onOfflineStyleJsonUrl(offlineStyleJsonUrl: String) {
        callback?.invoke(offlineStyleJsonUrl)
    }
}
