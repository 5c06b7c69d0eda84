package com.brabevel.ui.map.managers

import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCause

/**
 * Get poi category callback
 *
 * @param onComplete is called when a site or poi is found
 * @param provider gets the site to look for the poi category
 * @param poiCategoryString is the string of the category for searching
 */
internal class GetPoiCategoryCallback(
    private val onComplete: (site: Site?, category: PoiCategory?, error: PTRBaseError?) -> Unit,
    private val provider: PTRSiteDataProvider,
    private val poiCategoryString: String,
): (Site?, PTRBaseError?) -> Unit {

    override operator fun invoke(site: Site?, e: PTRBaseError?) {
        // Only with a site and no error is the lookup delegated. onComplete then goes to
        // getPoiCategory, which answers in its place. Otherwise a null site without an error
        // becomes CouldntFetchSite.
        if (e == null && site != null)
            provider.getPoiCategory(site, poiCategoryString, onComplete)
        else
            onComplete(null, null, e ?: PTRBaseError(ErrorCause.CouldntFetchSite))
    }

}
