package com.brabevel.core.site

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.JniAccess

/**
 * <h1>SiteManager</h1>
 * [SiteManager] provides methods to retrieve [Site]s and their [Building]s with their internal or
 * external identifiers, either directly or asynchronously through callbacks.
 */
interface SiteManager : Advertiser<SiteManager.Listener> {
    /**
     * <h2>Listener</h2>
     * Advertiser interface [Advertiser] for [SiteManager] to inform its listeners for data changes.
     */
    interface Listener : PTRListener {
        /**
         * <h2>onSiteManagerDataChanged</h2>
         * This method is to notify that a relevant data changed on the [SiteManager].
         */
        @JniAccess(method = ["constructor"], source = ["SiteManagerListenerWrapper"])
        fun onSiteManagerDataChanged()
    }

    /**
     * Retrieve all the available sites in the account.
     *
     * @return [List] of [Site]s under the client's account.
     */
    fun getSites(): List<Site>

    /**
     * Retrieve a [Site] by it's unique, internal identifier.
     *
     * @param siteInternalIdentifier Internal identifier of the site.
     *
     * @return The corresponding [Site] with the given identifier, null when none.
     */
    fun getSite(siteInternalIdentifier: String): Site?

    /**
     * Retrieve a list of [Building]s that belong to a [Site] given by it's identifier.
     *
     * @param siteInternalIdentifier Unique internal identifier of the site.
     *
     * @return A [List] of [Building]s under the corresponding [Site].
     */
    fun getBuildings(siteInternalIdentifier: String): List<Building>

    /**
     * Retrieve a specific [Building] that belongs to a [Site], given by its identifier.
     *
     * @param siteInternalIdentifier Unique internal identifier of the site.
     * @param buildingInternalIdentifier Unique internal identifier of the building.
     *
     * @return The corresponding [Building] under the site with the given identifier,
     * null when not found.
     */
    fun getBuilding(
            siteInternalIdentifier: String,
            buildingInternalIdentifier: String
    ) : Building?

    /**
     * Retrieve a specific [Building] that belongs to a [Site].
     * @property siteExternalIdentifier a unique, designating identifier to the site.
     * @property buildingExternalIdentifier a unique, designating identifier to the building.
     * @return The corresponding [Building] under the site with the given identifiers, null when not
     * found.
     */
    fun getBuildingByExternalIdentifier(
            siteExternalIdentifier: String,
            buildingExternalIdentifier: String
    ): Building?

    /**
     * Retrieve a [Site] with its unique, external identifier.
     *
     * @param siteExternalIdentifier String - External identifier of the site.
     *
     * @return [Site] with given external identifier, null when none.
     */
    fun getSiteByExternalIdentifier(siteExternalIdentifier: String): Site?

    /**
     * Retrieve the client name
     *
     * @return The client name as [String]
     */
    fun getClientName(): String

    /**
     * Retrieve a [Site] with its unique, external identifier, asynchronously.
     *
     * @param siteExternalIdentifier String - External identifier of the site.
     *
     * @param onComplete Callback receiving the matching [Site].
     */
    fun getSiteByExternalIdentifier(siteExternalIdentifier: String, onComplete: ((Site?) -> Unit)? = null)

    /**
     * Retrieve the client name, asynchronously.
     *
     * @param onComplete Callback receiving the client name.
     */
    fun getClientName(onComplete: ((String) -> Unit)? = null)

    /**
     * Retrieve a list of [Building]s that belong to a [Site] given by it's identifier, asynchronously.
     *
     * @param siteInternalIdentifier Unique internal identifier of the site.
     * @param onComplete Callback receiving the [Building]s of the site.
     */
    fun getBuildings(siteInternalIdentifier: String, onComplete: ((List<Building>) -> Unit)? = null)

    /**
     * Retrieve a [Site] by its unique, internal identifier, asynchronously.
     *
     * @param siteInternalIdentifier Internal identifier of the site.
     * @param onComplete Callback receiving the matching [Site].
     */
    fun getSite(siteInternalIdentifier: String, onComplete: ((Site?) -> Unit)? = null)

    /**
     * Retrieve the style JSON url and the map base url of a single site, asynchronously.
     *
     * @param siteInternalIdentifier Id of the site.
     * @param onComplete Callback receiving the style JSON url and the map base url.
     */
    fun getStyleAndMapUrl(siteInternalIdentifier: String, onComplete: ((String, String) -> Unit)? = null)

    /**
     * Retrieve all the available sites in the account, asynchronously.
     *
     * @param onComplete Callback receiving the [Site]s under the client's account.
     */
    fun getSites(onComplete: ((List<Site>) -> Unit)? = null)

    /**
     * Get the offline style URL of the site, asynchronously.
     *
     * @param siteInternalIdentifier The site identifier to get the offline style URL.
     * @param onComplete Callback receiving the offline style JSON url.
     */
    fun getOfflineStyleUrl(
        siteInternalIdentifier: String,
        onComplete: ((String) -> Unit)? = null
    )
}
