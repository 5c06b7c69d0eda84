/*
 * Receives the style JSON url and map base url from a native call, logs them at verbose level with
 * the site identifier, then forwards both to the optional callback.
 */
package com.brabevel.core.site

import com.brabevel.core.nativecore.wrappers.Plog

class StyleAndMapCallback(
        private val siteIdentifier: String,
        private val styleCallback: ((String, String) -> Unit)?
) : SiteManagerImpl.InternalListener {

    override fun onStyleJsonAndMapUrl(styleJsonUrl: String, mapBaseUrl: String) {
        Plog.v("Retrieved style: $styleJsonUrl and map " +
                "url: $mapBaseUrl from site: $siteIdentifier")
        styleCallback?.invoke(
                styleJsonUrl, mapBaseUrl
        )
    }
}
