package com.brabevel.ui.map.managers

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.error.ErrorCause

/**
 * Get building callback
 *
 * @param onComplete is called when a site or building is found
 * @param buildingId is the identifier for the building to search (internal or external)
 * @param provider provides the Pointr instance whose site manager is searched
 * @param site is the site to look buildings for.
 * @param e is the error of the site fetch.
 */
internal class GetBuildingCallback(
    private val onComplete: (Building?, Site?, PTRBaseError?) -> Unit,
    private val buildingId: PTRIdentifier,
    private val provider: PTRSiteDataProvider,
): (Site?, PTRBaseError?) -> Unit {

    /**
     * If site is null and e is also null, onComplete receives three nulls; nothing substitutes an
     * error there.
     */
    override operator fun invoke(site: Site?, e: PTRBaseError?) {
        if(site!=null && e==null) {
            // External ids are looked up by the site's external identifier, internal ids by
            // site.identifier. A found building is reported inside also, before the null check
            // below.
            val building = (if(buildingId.isExternal) provider.pointr?.siteManager?.getBuildingByExternalIdentifier(
                siteExternalIdentifier = site.externalIdentifier ,
                buildingExternalIdentifier = buildingId.identifier
            ) else provider.pointr?.siteManager?.getBuilding(
                siteInternalIdentifier = site.identifier,
                buildingInternalIdentifier = buildingId.identifier
            ) )?.also { pointr_building->
                onComplete(pointr_building, site, null)
            }
            // Reached when pointr or siteManager is null or no building matches. The site is still
            // passed along with CouldntFetchBuilding.
            if (building==null) {
                onComplete(null, site, PTRBaseError(ErrorCause.CouldntFetchBuilding))
                return
            }
        }
        else onComplete(null, site, e)
    
    }

}
