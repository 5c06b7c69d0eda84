/*
 * Contract for looking up points of interest by site, building or level, with overloads that add a
 * type filter and a proximity-sort flag. It also covers name lookup, free-text search and category
 * retrieval. Registered Listener objects are told when a site's POI data is changed.
 */
package com.brabevel.core.management

import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.PositionAware

interface PoiManager : Advertiser<PoiManager.Listener> {


    fun getAllPoiTypes(site: Site) : List<String>

    fun getCategories(site: Site) : List<PoiCategory>
    /**
     * Callback form: the result arrives through onComplete rather than as a return value and may
     * be null, whereas the other getCategories overloads return a non-null list.
     */
    fun getCategories(site: Site, onComplete: (List<PoiCategory>?) -> Unit)
    fun getCategories(building: Building) : List<PoiCategory>

    val categories: List<PoiCategory>

    /**
     * The reference position comes from any PositionAware, and the result is nullable.
     */
    fun getFarthestPoi(positionAware: PositionAware) : Poi?

    fun getPoiByExternalIdentifier(site: Site, poiExternalIdentifier: String) : Poi?
    fun getPoiByIdentifier(site: Site, poiIdentifier: String) : Poi?

    fun getPois(building: Building) : PoiContainer?
    fun getPois(building: Building, types: List<String>) : PoiContainer?
    fun getPois(building: Building, types: List<String>, shouldSortByProximity: Boolean) : PoiContainer?

    fun getPois(level: Level) : PoiContainer?
    fun getPois(level: Level, types: List<String>) : PoiContainer?
    fun getPois(level: Level, types: List<String>, shouldSortByProximity: Boolean) : PoiContainer?

    fun getPois(site: Site) : PoiContainer?
    fun getPois(site: Site, types: List<String>) : PoiContainer?
    fun getPois(site: Site, types: List<String>, shouldSortByProximity: Boolean) : PoiContainer?

    fun getPois(site: Site, buildingInFocus: Building? = null, poiCategory: PoiCategory) : List<Poi>

    /**
     * Name lookups exist for site, building and level, like getPois, but take no type filter or
     * sort flag.
     */
    fun getPoisWithName(site: Site, name: String) : PoiContainer?

    fun getPoisWithName(building: Building, name: String) : PoiContainer?

    fun getPoisWithName(level: Level, name: String) : PoiContainer?

    fun hasContentForSite(site: Site): Boolean

    /**
     * Free-text search has building and site overloads only, with an optional type filter and no
     * Level or sort variant.
     */
    fun searchPois(building: Building, searchString: String) : PoiContainer?
    fun searchPois(building: Building, searchString: String, types: List<String>) : PoiContainer?

    fun searchPois(site: Site, searchString: String) : PoiContainer?
    fun searchPois(site: Site, searchString: String, types: List<String>) : PoiContainer?

    interface Listener: PTRListener {
        /**
         * Informs client that we have Poi information for the given site, or that the information that we had available in the first place has been updated.
         */
        fun onPoiManagerChangedPoisForSite(site: Site) {}
    }
}
