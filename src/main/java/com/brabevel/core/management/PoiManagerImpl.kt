/*
 * Maps the POI manager interface onto a native object. Each public call reports SDK use, either
 * directly or through the overload it delegates to, then passes the native manager pointer and the
 * native pointers of the given site, building, level, category or position to a matching external
 * function. Most container and single-POI results come back as a nullable pointer. A non-null
 * pointer is wrapped in PoiContainer or Poi, while a null one goes to orElse with a fallback
 * object chosen for that query. Listener registration runs through the base class, whose native
 * hooks are declared here, and the companion loads the library before any external call.
 */
package com.brabevel.core.management

import com.brabevel.core.AbstractListenerAdvertiser
import com.brabevel.core.EmptyBuildingPoisByNameFallback
import com.brabevel.core.EmptyBuildingPoisFallback
import com.brabevel.core.EmptyBuildingPoisSortedFallback
import com.brabevel.core.EmptyLevelPoisByNameFallback
import com.brabevel.core.EmptyPoisFallback
import com.brabevel.core.EmptyPoisSortedFallback
import com.brabevel.core.EmptySitePoisByNameFallback
import com.brabevel.core.PoiNotFoundByExternalIdLogger
import com.brabevel.core.PoiNotFoundByIdentifierLogger
import com.brabevel.core.PoisNullLogger
import com.brabevel.core.SitesForSiteNullLogger
import com.brabevel.core.analytics.notifySDKUse
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.internal.orElse
import java.util.Collections

/**
 * The pointer passed in goes to the base class and comes back as nativeRef, which is the first
 * argument of every external call below.
 */
class PoiManagerImpl(cppPoiManager: CppSharedPtr) : AbstractListenerAdvertiser<PoiManager.Listener>(cppPoiManager), PoiManager {

    /**
     * Fetched from native code on each read, and nothing is cached on this side.
     */
    override val categories: List<PoiCategory>
        get() {
            notifySDKUse()
            return getCategories0(nativeRef)
        }

    /**
     * Delegates with an empty types list, so notifySDKUse runs only once, inside the fuller
     * overload.
     */
    override fun getPois(site: Site): PoiContainer? {
        return getPois(site, Collections.emptyList())
    }

    override fun getPoisWithName(site: Site, name: String): PoiContainer? {
        notifySDKUse()
        val sitePoiContainer = getPoisForSiteWithName0(nativeRef, site.cppSharedPtr, name)
        // A null native pointer is not wrapped. The null goes to orElse together with the
        // site-by-name fallback, and the declared return type still allows null to reach the
        // caller.
        return (if (sitePoiContainer == null) null else PoiContainer(sitePoiContainer))
                .orElse(EmptySitePoisByNameFallback.instance)
    }

    override fun searchPois(site: Site, searchString: String): PoiContainer? {
        return searchPois(site, searchString, Collections.emptyList())
    }

    override fun getPois(site: Site, types: List<String>): PoiContainer? {
        notifySDKUse()
        val sitePoiContainer = getPoisForSite0(nativeRef, site.cppSharedPtr, types)
        return (if (sitePoiContainer == null) null else PoiContainer(sitePoiContainer))
                .orElse(EmptyPoisFallback.instance)
    }

    /**
     * The native search is declared to return a non-null pointer, so the result is always wrapped
     * and, unlike the getPois overloads, no fallback is applied.
     */
    override fun searchPois(site: Site, searchString: String, types: List<String>): PoiContainer? {
        notifySDKUse()
        return PoiContainer(
                searchPoisInSite0(nativeRef, site.cppSharedPtr, searchString, types)
        )
    }

    /**
     * Building-scoped categories come from their own native function, separate from the site and
     * manager-wide variants.
     */
    override fun getCategories(building: Building): List<PoiCategory> {
        notifySDKUse()
        return getCategories1(nativeRef, building.cppSharedPtr)
    }

    override fun searchPois(building: Building, searchString: String): PoiContainer? {
        return searchPois(building, searchString, Collections.emptyList())
    }

    override fun getCategories(site: Site): List<PoiCategory> {
        notifySDKUse()
        return getCategories2(nativeRef, site.cppSharedPtr)
    }

    override fun getPoisWithName(building: Building, name: String): PoiContainer? {
        notifySDKUse()
        val buildingPoiContainer = getPoisForBuildingWithName0(nativeRef, building.cppSharedPtr, name)
        return (if (buildingPoiContainer == null) null else PoiContainer(buildingPoiContainer))
                .orElse(EmptyBuildingPoisByNameFallback.instance)
    }

    override fun searchPois(building: Building, searchString: String, types: List<String>): PoiContainer? {
        notifySDKUse()
        return PoiContainer(
                searchPoisInBuilding0(nativeRef, building.cppSharedPtr, searchString, types)
        )
    }

    /**
     * The sort flag goes straight to native code, and no reordering happens on this side. A null
     * result falls back to the sorted-site fallback, not to the unsorted one.
     */
    override fun getPois(site: Site, types: List<String>, shouldSortByProximity: Boolean): PoiContainer? {
        notifySDKUse()
        val sitePoiContainer = getPoisForSiteWithShouldSortByProximity0(nativeRef, site.cppSharedPtr, types, shouldSortByProximity)
        return (if (sitePoiContainer == null) null else PoiContainer(sitePoiContainer))
                .orElse(EmptyPoisSortedFallback.instance)
    }

    /**
     * The categories reach onComplete through CategoriesCallbackAdapter, which acts as the
     * InternalListener that native code calls. The list given to onComplete may be null.
     */
    override fun getCategories(site: Site, onComplete: (List<PoiCategory>?) -> Unit) {
        notifySDKUse()
        getCategories3(nativeRef, site.cppSharedPtr, CategoriesCallbackAdapter(onComplete))
    }

    /**
     * Same null handling as the site and building name lookups, using the level-by-name fallback.
     */
    override fun getPoisWithName(level: Level, name: String): PoiContainer? {
        notifySDKUse()
        val levelPoiContainer = getPoisForLevelWithName0(nativeRef, level.cppSharedPtr, name)
        return (if (levelPoiContainer == null) null else PoiContainer(levelPoiContainer))
                .orElse(EmptyLevelPoisByNameFallback.instance)
    }

    override fun getPois(building: Building): PoiContainer? {
        return getPois(building, Collections.emptyList())
    }

    /**
     * This is the unsorted building query that the one-argument overload delegates to. A null
     * result uses the building fallback.
     */
    override fun getPois(building: Building, types: List<String>): PoiContainer? {
        notifySDKUse()
        val buildingPoiContainer = getPoisForBuilding0(nativeRef, building.cppSharedPtr, types)
        return (if (buildingPoiContainer == null) null else PoiContainer(buildingPoiContainer))
                .orElse(EmptyBuildingPoisFallback.instance)
    }

    override fun getPois(building: Building, types: List<String>, shouldSortByProximity: Boolean): PoiContainer? {
        notifySDKUse()
        val buildingPoiContainer = getPoisForBuildingWithShouldSortByProximity0(nativeRef, building.cppSharedPtr, types, shouldSortByProximity)
        return (if (buildingPoiContainer == null) null else PoiContainer(buildingPoiContainer))
                .orElse(EmptyBuildingPoisSortedFallback.instance)
    }

    /**
     * Returns a plain list rather than a container, with no null fallback. A null building is
     * passed on as a null pointer argument.
     */
    override fun getPois(site: Site, building: Building?, poiCategory: PoiCategory): List<Poi> {
        notifySDKUse()
        return getPoisForCategory0(nativeRef, site.cppSharedPtr, building?.cppSharedPtr, poiCategory.cppSharedPtr)
    }

    override fun getPois(level: Level): PoiContainer? {
        return getPois(level, Collections.emptyList())
    }

    /**
     * A null result goes to orElse with SitesForSiteNullLogger as the fallback.
     */
    override fun getPois(level: Level, types: List<String>): PoiContainer? {
        notifySDKUse()
        val container = getPoisForLevel0(nativeRef, level.cppSharedPtr, types)
        return (if (container == null) null else PoiContainer(container))
                .orElse(SitesForSiteNullLogger)
    }

    /**
     * The sorted level query uses PoisNullLogger as its fallback, unlike the unsorted level
     * overload.
     */
    override fun getPois(level: Level, types: List<String>, shouldSortByProximity: Boolean): PoiContainer? {
        notifySDKUse()
        val container = getPoisForLevelWithShouldSortByProximity0(nativeRef, level.cppSharedPtr, types, shouldSortByProximity)
        return (if (container == null) null else PoiContainer(container))
                .orElse(PoisNullLogger)
    }

    /**
     * Returns the type strings known for the site, which are the values the types parameters
     * elsewhere accept as filters.
     */
    override fun getAllPoiTypes(site: Site): List<String> {
        notifySDKUse()
        return getAllPoiTypes0(nativeRef, site.cppSharedPtr)
    }

    /**
     * A null native pointer yields null directly, with no fallback or logger involved.
     */
    override fun getFarthestPoi(positionAware: PositionAware): Poi? {
        notifySDKUse()
        val native = getFarthestPoi0(nativeRef, positionAware.cppSharedPtr)
        return if (native != null) Poi(native) else null
    }

    /**
     * The fallback logger is built with both the site and the external identifier that failed to
     * match.
     */
    override fun getPoiByExternalIdentifier(site: Site, poiExternalIdentifier: String): Poi? {
        notifySDKUse()
        val poiContainer = getPoiWithExternalIdentifier0(nativeRef, site.cppSharedPtr, poiExternalIdentifier)
        return (if (poiContainer == null) null else Poi(poiContainer))
                .orElse(PoiNotFoundByExternalIdLogger(site, poiExternalIdentifier))
    }

    /**
     * Mirrors the external-identifier lookup, but uses the internal identifier and its own logger.
     */
    override fun getPoiByIdentifier(site: Site, poiIdentifier: String): Poi? {
        notifySDKUse()
        val poiContainer = getPoiWithIdentifier0(nativeRef, site.cppSharedPtr, poiIdentifier)
        return (if (poiContainer == null) null else Poi(poiContainer))
                .orElse(PoiNotFoundByIdentifierLogger(site, poiIdentifier))
    }

    /**
     * Passes the site's identifier string rather than its native pointer, unlike every other site
     * query here.
     */
    override fun hasContentForSite(site: Site): Boolean {
        notifySDKUse()
        return hasContentForSite0(nativeRef, site.identifier)
    }

    /**
     * Under default JNI lookup, each native symbol is derived from the package, class and function
     * name. Renaming these functions, or moving the class, therefore needs matching native
     * changes. The numeric suffixes keep the overload variants distinct.
     */
    private external fun getCategories0(nativeSharedPtrRef: CppSharedPtr): List<PoiCategory>

    private external fun getCategories1(
            nativeSharedPtrRef: CppSharedPtr,
            buildingCppSharedPtr: CppSharedPtr): List<PoiCategory>

    private external fun getCategories2(poiManager: CppSharedPtr, site: CppSharedPtr): List<PoiCategory>

    /**
     * Returns nothing. The categories and an optional error string are delivered later through
     * internalListener.onCategories.
     */
    private external fun getCategories3(poiManager: CppSharedPtr, site: CppSharedPtr, internalListener: InternalListener)

    /**
     * A null return means native code produced no container, and the callers above turn that into
     * their fallback path.
     */
    private external fun getPoisForSite0(
            nativeSharedPtrRef: CppSharedPtr,
            siteCppSharedPtr: CppSharedPtr,
            types: List<String>): CppSharedPtr?

    private external fun getPoisForSiteWithName0(
            nativeSharedPtrRef: CppSharedPtr,
            siteCppSharedPtr: CppSharedPtr,
            name: String): CppSharedPtr?

    private external fun getPoisForBuilding0(
            nativeSharedPtrRef: CppSharedPtr,
            buildingCppSharedPtr: CppSharedPtr,
            types: List<String>): CppSharedPtr?

    private external fun getPoisForBuildingWithName0(
            nativeSharedPtrRef: CppSharedPtr,
            buildingCppSharedPtr: CppSharedPtr,
            name: String): CppSharedPtr?

    private external fun getPoisForBuildingWithShouldSortByProximity0(
            nativeSharedPtrRef: CppSharedPtr,
            buildingCppSharedPtr: CppSharedPtr,
            types: List<String>,
            shouldSortByProximity: Boolean): CppSharedPtr?

    private external fun getPoisForSiteWithShouldSortByProximity0(
            nativeSharedPtrRef: CppSharedPtr,
            siteCppSharedPtr: CppSharedPtr,
            types: List<String>,
            shouldSortByProximity: Boolean): CppSharedPtr?

    private external fun getPoisForCategory0(
            nativeSharedPtrRef: CppSharedPtr,
            siteCppSharedPtr: CppSharedPtr,
            buildingCppSharedPtr: CppSharedPtr?,
            poiCategoryCppSharedPtr: CppSharedPtr): List<Poi>

    /**
     * Level queries take the level's native pointer in place of a site or building pointer.
     */
    private external fun getPoisForLevel0(
            nativeSharedPtrRef: CppSharedPtr,
            levelCppSharedPtr: CppSharedPtr,
            types: List<String>): CppSharedPtr?

    private external fun getPoisForLevelWithName0(
            nativeSharedPtrRef: CppSharedPtr,
            levelCppSharedPtr: CppSharedPtr,
            name: String): CppSharedPtr?

    private external fun getPoisForLevelWithShouldSortByProximity0(
            nativeSharedPtrRef: CppSharedPtr,
            levelCppSharedPtr: CppSharedPtr,
            types: List<String>,
            shouldSortByProximity: Boolean): CppSharedPtr?

    private external fun getAllPoiTypes0(
            nativeSharedPtrRef: CppSharedPtr,
            siteCppSharedPtr: CppSharedPtr): List<String>

    /**
     * Takes the pointer of any PositionAware, which is the reference point for the distance
     * comparison.
     */
    private external fun getFarthestPoi0(
            nativeSharedPtrRef: CppSharedPtr,
            locationAwareCppSharedPtr: CppSharedPtr): CppSharedPtr?

    private external fun getPoiWithExternalIdentifier0(
            cppPoiManager: CppSharedPtr,
            siteCppSharedPtr: CppSharedPtr,
            externalIdentifier: String): CppSharedPtr?

    private external fun getPoiWithIdentifier0(
            cppPoiManager: CppSharedPtr,
            siteCppSharedPtr: CppSharedPtr,
            searchString: String): CppSharedPtr?

    private external fun searchPoisInSite0(
            cppPoiManager: CppSharedPtr,
            siteCppSharedPtr: CppSharedPtr,
            searchString: String,
            types: List<String>): CppSharedPtr

    /**
     * Declared non-null like searchPoisInSite0, which is why both search callers wrap the result
     * without a check.
     */
    private external fun searchPoisInBuilding0(
            cppPoiManager: CppSharedPtr,
            buildingCppSharedPtr: CppSharedPtr,
            searchString: String,
            types: List<String>): CppSharedPtr

    /**
     * Takes a plain site identifier string instead of a pointer.
     */
    private external fun hasContentForSite0(
            cppPoiManager: CppSharedPtr,
            siteId: String): Boolean

    /**
     * These two external overrides provide the base class's listener hooks. addListener0 returns a
     * native pointer, and removeListener0 takes a pointer of the same type identifying the wrapper
     * to remove.
     */
    external override fun addListener0(nativeRef: CppSharedPtr, listener: PoiManager.Listener): CppSharedPtr

    external override fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)


    // Callback that native code invokes with the loaded categories.
    interface InternalListener {

        // The default body does nothing, so an implementation that does not override it ignores
        // both the categories and the error.
        fun onCategories(categories: List<PoiCategory>, error: String?) = Unit
    }

    companion object {

        /**
         * Runs when the class is first initialized, before any instance exists, so the native
         * library is loaded before any external function here can be reached.
         */
        init {
            Pointr.loadLibrary()
        }
    }
}
