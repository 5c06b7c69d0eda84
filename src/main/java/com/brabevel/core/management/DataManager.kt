package com.brabevel.core.management

import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.DataType
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.JniAccess

/**
 * loadDataForSite starts loading, isRunning reports whether it is in progress, and waitUntilDone
 * waits until loading for every site is complete. Progress and results arrive through Listener.
 */
interface DataManager: Advertiser<DataManager.Listener> {
    /**
     * A flag that should say if Pointr engine is currently downloading and processing data.
     * The command [loadDataForSite] should have been called prior to checking this flag.
     */
    val isRunning: Boolean

    /**
     * Check if all data is ready for a site.
     * @return true if all data is ready
     */
    fun isSiteContentReady(site: Site): Boolean

    /**
     * Starts loading the data for a given site.
     */
    fun loadDataForSite(site: Site)

    /**
     * Starts loading the data for a given site by optionally ignoring cached data.
     */
    fun loadDataForSite(site: Site, shouldRespectCachePolicy: Boolean)

    /**
     * This method is used to await until all data loading on all site is complete.
     */
    fun waitUntilDone()


    /**
     * Native code calls these methods through the wrapper named in source, so keep their names and
     * parameter lists as they are. Each has an empty default body, so a listener overrides only
     * the events it needs. dataType and errors may be null.
     */
    @JniAccess(source = ["DataManagerListenerWrapper.hpp"])
    interface Listener: PTRListener {

        /**
         * Called by the Pointr Manager with the start of downloading data for a given site.
         */
        fun onDataManagerStartDataManagementForSite(site: Site, isOnlineData: Boolean) {}

        /**
         * Called by the Pointr Manager the specific data type is being downloaded for a given site.
         */
        fun onDataManagerBeginProcessingDataForSite(site: Site, dataType: DataType?, isOnlineData: Boolean) {}

        /**
         * Called by the Pointr Manager when downloading data for data type has completed, checking for errors in the process of downloading.
         */
        fun onDataManagerEndProcessingDataForSite(site: Site, dataType: DataType?, isOnlineData: Boolean, isSuccessful: Boolean, errors: List<ErrorMessage>?) {}

        /**
         * Called by the Pointr Manager when the downloading and processing of all data for a given site is complete.
         */
        fun onDataManagerCompleteAllForSite(site: Site, isSuccessful: Boolean, isOnlineData: Boolean, errors: List<ErrorMessage>?) {}

        /**
         * Called by the Pointr Manager the data for a given site has been verified and is ready to use in the SDK.
         * Triggered after the call to [loadDataForSite].
         */
        fun onDataManagerReadyForSite(site: Site) {}
    }
}
