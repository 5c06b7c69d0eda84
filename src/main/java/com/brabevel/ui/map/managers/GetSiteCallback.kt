package com.brabevel.ui.map.managers

import android.os.Handler
import android.os.Looper
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCategory
import com.brabevel.core.util.models.error.ErrorCause

/**
 * Get site callback
 *
 * @param onComplete is called when a feature is found
 * @param identifierType is a string for the log
 * @param siteId is the identifier for the site
 */
internal class GetSiteCallback(
    private val identifierType: String,
    private val siteId: PTRIdentifier,
    private val onComplete: (site: Site?, error: PTRBaseError?) -> Unit,
    private val provider: PTRSiteDataProvider,
): (Site?) -> Unit {

    override operator fun invoke(site: Site?) {
        Plog.v("Fetched site with $identifierType identifier: ${siteId.identifier}: ${site?.name}")
        if(site!=null)
            // If pointr or siteManager is null, nothing runs and onComplete is never called.
            provider.pointr?.siteManager?.getBuildings(
                site.identifier
            ) { buildings ->
                val building = buildings.firstOrNull()
                // The first building's site is preferred over the fetched one. With no buildings
                // the fetched site is used.
                val siteOrBuilding = building?.site ?: site

                Plog.i("Buildings for site ${siteOrBuilding.name} are ready")
                // The core answers on its own thread; the widget's views and map take the site on the UI thread.
                Handler(Looper.getMainLooper()).post { onComplete(siteOrBuilding, null) }
            }
        else {
            val errorCategory = ErrorCategory.DataLoadingErrors
            val err = ErrorCause.CouldntFetchSite
            // Logs the requested identifier, since there is no site name to show.
            Plog.e(errorCategory, err, null, siteId.identifier)
            onComplete(null, PTRBaseError(err))
        }
    }
}
