/*
 * Handles the result of a buildings request by choosing a map style for the site and starting the
 * map on the fragment. When the fragment's configuration enables offline maps, it asks the site
 * manager for an offline style URL. If that URL is blank, it falls back to requesting the online
 * style and map URLs. Otherwise it goes straight to the online URLs. Whenever valid URLs arrive,
 * it cancels the fragment's URL validation job, logged as the timeout, and then calls
 * initializeMapLibreMap. Only the online path checks that this site is still the one loading and
 * reports a failure when no style has been loaded yet.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.StyleUrlContainer
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.models.PTRButtonModel
import com.brabevel.core.util.models.PTRUIError
import com.brabevel.core.util.models.error.ErrorCause
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.R

/**
 * Both start times are subtracted from System.currentTimeMillis, so they must come from that
 * clock; siteInternalIdentifier is only handed back to loadMap by the retry button.
 */
internal class LoadMapBuildingsCallback(
    private val getBuildingsStartTime: Long,
    private val loadMapStartTime: Long,
    private val mapFragment: PTRMapFragment,
    private val sid: String?,
    private val siteInternalIdentifier: String?
) :
    (List<Building>) -> Unit {
    override fun invoke(buildings: List<Building>) {
        // A null sid ends the callback without requesting anything or reporting an error.
        val sid = sid ?: return
        // Example: with getBuildingsStartTime at 1000 and the callback at 1250, this logs 250ms;
        // the total is measured from the start of the whole map load.
        val getBuildingsElapsedTime = System.currentTimeMillis() - getBuildingsStartTime
        val totalElapsedTime = System.currentTimeMillis() - loadMapStartTime
        Plog.v("[STYLE-LOADING] getBuildings() callback received after ${getBuildingsElapsedTime}ms (total: ${totalElapsedTime}ms)")

        // The safe-call chain makes a missing manager or configuration count as disabled, because
        // null is not equal to true.
        if (
            mapFragment.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.isOfflineMapsEnabled
            == true
        ) {
            Plog.v("Offline map is enabled")
            Plog.v("[STYLE-LOADING] Calling getOfflineStyleUrl() for site id: $sid")
            val getOfflineStyleUrlStartTime = System.currentTimeMillis()

            // If Pointr or its site manager is null, no request is made and the return below still
            // runs, so nothing further happens for this load.
            Pointr.getPointr()?.siteManager?.getOfflineStyleUrl(
                sid,
                { offlineStyleUrl ->
                    val offlineStyleElapsedTime = System.currentTimeMillis() - getOfflineStyleUrlStartTime
                    val offlineTotalElapsedTime = System.currentTimeMillis() - loadMapStartTime
                    Plog.v("[STYLE-LOADING] getOfflineStyleUrl() callback received after ${offlineStyleElapsedTime}ms (total: ${offlineTotalElapsedTime}ms)")
                    Plog.v("[STYLE-LOADING] offlineStyleUrl.isBlank() = ${offlineStyleUrl.isBlank()}, length = ${offlineStyleUrl.length}")

                    // A blank offline URL, meaning empty or only whitespace, triggers the online
                    // request instead of being used.
                    if (offlineStyleUrl.isBlank()) {
                        Plog.v("Offline map url is not valid, falling back to online style")
                        Plog.v("[STYLE-LOADING] Calling getStyleAndMapUrl() for site id: $sid (offline fallback)")
                        val getStyleAndMapUrlStartTime = System.currentTimeMillis()

                        Pointr.getPointr()?.siteManager?.getStyleAndMapUrl(sid) { styleUrl, mapUrl ->
                            val styleAndMapElapsedTime = System.currentTimeMillis() - getStyleAndMapUrlStartTime
                            val styleAndMapTotalElapsedTime = System.currentTimeMillis() - loadMapStartTime
                            Plog.v("[STYLE-LOADING] getStyleAndMapUrl() callback (offline fallback) received after ${styleAndMapElapsedTime}ms (total: ${styleAndMapTotalElapsedTime}ms)")
                            Plog.v("[STYLE-LOADING] styleUrl.isBlank() = ${styleUrl.isBlank()}, mapUrl.isBlank() = ${mapUrl.isBlank()}")

                            // In this fallback path, invalid URLs are only logged: no error is
                            // reported and currentlyLoadingStyleId is not compared with sid.
                            if (styleUrl.isBlank() || mapUrl.isBlank()) {
                                Plog.w("[STYLE-LOADING] Style and metadata urls are NOT valid after ${styleAndMapTotalElapsedTime}ms")
                                return@getStyleAndMapUrl
                            }

                            Plog.v("Style and metadata urls are valid")
                            Plog.v("[STYLE-LOADING] Cancelling timeout and calling initializeMapLibreMap() (total: ${styleAndMapTotalElapsedTime}ms)")
                            // Cancelling first stops the pending validation job from acting on a
                            // load that has just succeeded.
                            mapFragment.urlValidationJob?.cancel()
                            mapFragment.initializeMapLibreMap(
                                sid, StyleUrlContainer(
                                    styleUrl, mapUrl
                                )
                            )
                        }
                        // Leaves the offline lambda so the blank URL never reaches
                        // initializeMapLibreMap; the online request answers later in its own
                        // lambda.
                        return@getOfflineStyleUrl
                    }

                    Plog.v("Offline map is valid")
                    Plog.v("[STYLE-LOADING] Cancelling timeout and calling initializeMapLibreMap() with offline URL (total: ${offlineTotalElapsedTime}ms)")

                    mapFragment.urlValidationJob?.cancel()
                    // The offline style URL is paired with an empty map URL, since this path never
                    // fetches one.
                    mapFragment.initializeMapLibreMap(
                        sid, StyleUrlContainer(
                            offlineStyleUrl, ""
                        )
                    )
                })
            // Skips the online path; the offline result arrives later through the lambda above.
            return
        }

        Plog.v("Offline map is disabled")
        Plog.v("[STYLE-LOADING] Calling getStyleAndMapUrl() for site id: $sid (online path)")
        val getStyleAndMapUrlStartTime = System.currentTimeMillis()

        // Same null rule as the offline path: without Pointr or a site manager, nothing is
        // requested and no error is shown.
        Pointr.getPointr()?.siteManager?.getStyleAndMapUrl(sid) { styleUrl, mapUrl ->
            val onlineStyleElapsedTime = System.currentTimeMillis() - getStyleAndMapUrlStartTime
            val onlineTotalElapsedTime = System.currentTimeMillis() - loadMapStartTime
            Plog.v("[STYLE-LOADING] getStyleAndMapUrl() callback (online path) received after ${onlineStyleElapsedTime}ms (total: ${onlineTotalElapsedTime}ms)")
            Plog.v("[STYLE-LOADING] styleUrl.isBlank() = ${styleUrl.isBlank()}, mapUrl.isBlank() = ${mapUrl.isBlank()}")

            // A newer load or the timeout may have replaced or cleared currentlyLoadingStyleId; if
            // it no longer equals sid, this result is dropped so a stale site is not drawn.
            if (mapFragment.currentlyLoadingStyleId.get() != sid) {
                Plog.v("A different site is currently loading, cancelling $sid")
                Plog.v("[STYLE-LOADING] Aborting callback due to different site loading (total: ${onlineTotalElapsedTime}ms)")
                return@getStyleAndMapUrl
            }

            if (styleUrl.isBlank() || mapUrl.isBlank()) {
                Plog.w("Style and metadata urls are not valid")
                Plog.w("[STYLE-LOADING] Invalid URLs received after ${onlineTotalElapsedTime}ms")

                // A failure is reported only when no style is loaded at all; if an earlier style
                // is already shown, it stays and the problem is just logged.
                if (mapFragment.currentlyLoadedStyleId.get() == null) {
                    Plog.e("No style has been loaded withing this period and new one does not have valid style and metadata urls")
                    Plog.e("[STYLE-LOADING] Showing error dialog after ${onlineTotalElapsedTime}ms")
                    // apply sets ptrUIError on PTRError.InvalidUrl itself before that value is
                    // passed to onMapDidFailToLoad.
                    mapFragment.mapEventsWorker?.onMapDidFailToLoad(
                        PTRError.InvalidUrl.apply {
                            ptrUIError = PTRUIError(
                                ErrorCause.MapBaseUrlInvalid,
                            ).apply {
                                drawableResId = R.drawable.error_generic
                                titleStringId = R.string.ptr_error_title_invalid_url
                                messageStringId =
                                    R.string.ptr_error_title_map_loading_generic_error

                                primaryButtonModel = PTRButtonModel(
                                    R.string.try_again,
                                    {
                                        // Retry restarts the whole load through loadMap with the
                                        // original siteInternalIdentifier, not with sid.
                                        mapFragment.loadMap(siteInternalIdentifier)
                                    })
                            }
                        })
                }
                return@getStyleAndMapUrl
            }

            Plog.v("Style and metadata urls are valid")
            Plog.v("[STYLE-LOADING] Cancelling timeout and calling initializeMapLibreMap() (total: ${onlineTotalElapsedTime}ms)")

            // Same order as the offline paths: cancel the validation job, then initialize with
            // both URLs.
            mapFragment.urlValidationJob?.cancel()
            mapFragment.initializeMapLibreMap(
                sid, StyleUrlContainer(
                    styleUrl, mapUrl
                )
            )
        }
    }
}
