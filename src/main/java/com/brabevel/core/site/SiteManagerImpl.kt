/*
 * Implements SiteManager by forwarding each query to native functions along with nativeRef, and
 * wrapping returned native pointers in Site or Building objects. The synchronous getters return
 * these results directly. The asynchronous overloads wrap the caller's optional lambda in an
 * InternalListener implementation, which the native side calls back with raw results. The
 * asynchronous single-site lookups fetch the full site list through getSites and leave the
 * matching to a wrapper. Most public methods first call notifySDKUse, and the companion object
 * loads the native library when the class is initialized.
 */
package com.brabevel.core.site

import com.brabevel.core.SiteMatchByExternalId
import com.brabevel.core.SiteMatchByInternalId
import com.brabevel.core.SiteNotFoundByExternalId
import com.brabevel.core.SiteNotFoundByInternalId
import com.brabevel.core.AbstractListenerAdvertiser
import com.brabevel.core.analytics.notifySDKUse
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.internal.orElse

/**
 * Native-backed implementation of [SiteManager].
 */
class SiteManagerImpl(
        private val sharedPointer: CppSharedPtr

) : AbstractListenerAdvertiser<SiteManager.Listener>(sharedPointer), SiteManager {

    /**
     * This is the native hook that AbstractListenerAdvertiser uses to register a listener. It
     * returns a native pointer, and removeListener0 later takes such a listenerWrapper pointer
     * together with nativeRef.
     */
    override external fun addListener0(
        nativeRef: CppSharedPtr,
        listener: SiteManager.Listener
    ): CppSharedPtr

    private external fun getSites0(
            cppSharedPtr: CppSharedPtr
    ): Array<CppSharedPtr>

    /**
     * The native side returns an array of shared pointers, and each one becomes its own Site.
     */
    override fun getSites(): List<Site> {
        notifySDKUse()
        return getSites0(nativeRef)
            .map { Site(it) }
    }

    private external fun getSiteFromInternalIdentifier0(
            cppSharedPtr: CppSharedPtr,
            siteInternalIdentifier: String
    ): CppSharedPtr?

    override fun getSite(
            siteInternalIdentifier: String
    ): Site? {
        notifySDKUse()

        // A null pointer from the native lookup short-circuits the let, so site stays null instead
        // of wrapping a missing pointer.
        val site = getSiteFromInternalIdentifier0(
            nativeRef, siteInternalIdentifier
        )?.let(::Site)

        // When site is null, orElse is given SiteNotFoundByInternalId built from the requested
        // identifier; otherwise site is passed through.
        return site orElse SiteNotFoundByInternalId(siteInternalIdentifier)
    }

    private external fun getBuildings1(
            nativeRef: CppSharedPtr,
            siteInternalIdentifier: String
    ): List<CppSharedPtr>

    override fun getBuildings(
            siteInternalIdentifier: String
    ): List<Building> {
        notifySDKUse()
        // Unlike getSites0, this native call returns a List, and each element is wrapped as a
        // Building.
        return getBuildings1(nativeRef, siteInternalIdentifier).map { Building(it) }
    }

    override fun getBuilding(
            siteInternalIdentifier: String,
            buildingInternalIdentifier: String
    ) : Building? {
        notifySDKUse()
        // The site is resolved through the public getSite, so notifySDKUse runs a second time and
        // the not-found handling of getSite applies before the warning below.
        val relevantSite = getSite(siteInternalIdentifier)
        if (relevantSite == null) {
            Plog.w("No site associated with internal identifier: " +
                    "$siteInternalIdentifier was found. Returning null.")
            return null
        }
        // The building is matched against the site's own buildings by internal identifier; find
        // returns the first match, or null when none matches.
        return relevantSite.buildings.find { it.identifier == buildingInternalIdentifier}
    }

    override fun getBuildingByExternalIdentifier(
            siteExternalIdentifier: String,
            buildingExternalIdentifier: String
    ): Building? {
        notifySDKUse()
        // This path mirrors getBuilding, but it resolves the site by external identifier and
        // compares each building's externalIdentifier.
        val relevantSite = getSiteByExternalIdentifier(siteExternalIdentifier)
        if (relevantSite == null) {
            Plog.w("No site associated with internal identifier: " +
                    "$siteExternalIdentifier was found. Returning null.")
            return null
        }
        return relevantSite.buildings.find { it.externalIdentifier == buildingExternalIdentifier }
    }

    private external fun getSiteFromExternalIdentifier0(
            cppSharedPtr: CppSharedPtr,
            siteInternalIdentifier: String
    ): CppSharedPtr?

    override fun getSiteByExternalIdentifier(
            siteExternalIdentifier: String
    ): Site? {
        notifySDKUse()

        val site = getSiteFromExternalIdentifier0(
            nativeRef, siteExternalIdentifier
        )?.let(::Site)

        return site orElse SiteNotFoundByExternalId(siteExternalIdentifier)
    }

    private external fun getClientName0(
            cppSharedPtr: CppSharedPtr
    ): String

    override fun getClientName(): String {
        notifySDKUse()
        return getClientName0(sharedPointer)
    }

    private external fun getClientName1(
            nativeRef: CppSharedPtr,
            internalListener: InternalListener
    )

    private external fun getBuildings0(
            nativeRef: CppSharedPtr,
            siteInternalIdentifier: String,
            onComplete: InternalListener
    )

    override fun getBuildings(
        siteInternalIdentifier: String,
        onComplete: ((List<Building>) -> Unit)?
    ) {
        notifySDKUse()
        // A BuildingsCallback is created even when onComplete is null, so the native call still
        // runs and its result is simply dropped.
        getBuildings0(
            nativeRef, siteInternalIdentifier, BuildingsCallback(onComplete)
        )
    }

    private external fun getSites1(
            cppSharedPtr: CppSharedPtr,
            internalListener: InternalListener
    )

    override fun getSites(
            onComplete: ((List<Site>) -> Unit)?
    ) {
        notifySDKUse()
        // SitesCallback wraps every returned pointer as a Site before calling onComplete.
        getSites1(nativeRef, SitesCallback(onComplete))
    }

    private external fun getOfflineStyleWithCallback0(
        nativeRef: CppSharedPtr,
        siteInternalIdentifier: String,
        offlineStyleUrlListener: InternalListener
    )

    override fun getOfflineStyleUrl(
        siteInternalIdentifier: String,
        onComplete: ((String) -> Unit)?
    ) {
        notifySDKUse()
        getOfflineStyleWithCallback0(
            nativeRef, siteInternalIdentifier, OfflineStyleCallback(onComplete)
        )
    }

    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)

    override fun getStyleAndMapUrl(
            siteInternalIdentifier: String,
            onComplete: ((String, String) -> Unit)?
    ) {
        notifySDKUse()
        // The site identifier is also handed to StyleAndMapCallback, which uses it only in its log
        // line.
        getStyleJsonMapUrlWithCallback0(
                        nativeRef,
                        siteInternalIdentifier,
            StyleAndMapCallback(siteInternalIdentifier, onComplete)
                )
    }

    override fun getClientName(
        onComplete: ((String) -> Unit)?
    ) {
        notifySDKUse()
        getClientName1(nativeRef, ClientNameCallback(onComplete))
    }

    private external fun getStyleJsonMapUrlWithCallback0(
            nativeRef: CppSharedPtr,
            siteInternalIdentifier: String,
            styleAndMapUrlListener: InternalListener
    )

    override fun getSite(
            siteInternalIdentifier: String,
            onComplete: ((Site?) -> Unit)?
    ) {
        notifySDKUse()
        // SiteMatchByInternalId is passed as the onComplete of getSites, so it receives the whole
        // site list; the native side is not queried for a single site here.
        getSites(SiteMatchByInternalId(onComplete, siteInternalIdentifier))
    }

    override fun getSiteByExternalIdentifier(
            siteExternalIdentifier: String,
            onComplete: ((Site?) -> Unit)?
    ) {
        // This method does not call notifySDKUse itself; the call happens inside getSites.
        getSites(SiteMatchByExternalId(onComplete, externalIdentifier = siteExternalIdentifier))
    }

    companion object {
        /**
         * This runs during class initialization, so the native library is loaded before any
         * external function of an instance can be called.
         */
        init {
            Pointr.loadLibrary()
        }
    }

    /** Receives the results of the native asynchronous calls; every method does nothing by default. */
    interface InternalListener {
        /**
         * Each callback class overrides only the hook for its own native call.
         */
        fun onClientName(clientTitle: String) = Unit
        fun onSites(sites: Array<CppSharedPtr>) = Unit
        fun onBuildings(buildingPointers: List<CppSharedPtr>) = Unit
        fun onStyleJsonAndMapUrl(styleJsonUrl:String, mapBaseUrl:String) = Unit
        fun onOfflineStyleJsonUrl(offlineStyleJsonUrl: String) = Unit
    }
}
