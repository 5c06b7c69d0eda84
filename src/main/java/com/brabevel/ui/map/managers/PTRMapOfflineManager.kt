/*
 * Keeps one offline map region per site on the device through the MapLibre offline manager, and
 * reports results only through callbacks. createOfflineRegion first asks isAnOfflineRegion whether
 * a region named "ptr_site_<identifier>" is already fully downloaded. If it is not, every stored
 * region is wiped with a database reset, and then a new region is created and downloaded. Download
 * progress and errors go to a PTRMapOfflineUpdateListener. Each region's name is stored as small
 * JSON metadata, written and read by the two convertRegionName overloads.
 */
package com.brabevel.ui.map.managers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import java.nio.charset.Charset
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.offline.OfflineManager
import org.maplibre.android.offline.OfflineRegion
import org.maplibre.android.offline.OfflineRegionError
import org.maplibre.android.offline.OfflineRegionStatus
import org.maplibre.android.offline.OfflineTilePyramidRegionDefinition
import kotlin.math.roundToInt

class PTRMapOfflineManager (val context: Context) {
    private val offlineManager: OfflineManager = OfflineManager.getInstance(context)

    companion object {
        const val TAG = "PTRMapOfflineManager"

        // Used for both encoding and decoding the metadata, so names written by one overload read
        // back the same through the other.
        val JSON_CHARSET: Charset = Charset.forName("UTF-8")
        const val JSON_FIELD_REGION_NAME = "FIELD_REGION_NAME"
    }

    /**
     * Reads the metadata as UTF-8 JSON and returns its FIELD_REGION_NAME string, so
     * {"FIELD_REGION_NAME":"ptr_site_42"} gives "ptr_site_42". Metadata that is not JSON, lacks
     * the field or holds a non-string throws inside the try, and the method returns "".
     */
    fun convertRegionName(metadata: ByteArray): String {
        try {
            val json = String(metadata, JSON_CHARSET)
            val jsonObject = Gson().fromJson(json, JsonObject::class.java)
            return jsonObject[JSON_FIELD_REGION_NAME].asString
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Builds {"FIELD_REGION_NAME": regionName} as UTF-8 bytes; on failure it logs and returns
     * null, and the caller then stores an empty byte array instead.
     */
    private fun convertRegionName(regionName: String): ByteArray? {
        try {
            val json = JsonObject()
            json.addProperty(JSON_FIELD_REGION_NAME, regionName)
            return json.toString().toByteArray(JSON_CHARSET)
        } catch (exception: Exception) {
            Plog.e("Failed to encode metadata: $exception")
            return null
        }
    }

    /**
     * resetDatabase removes every stored region, not just one site's, and the listener reports
     * whether the reset succeeded.
     */
    private fun clearAllOfflineRegions(listener: (success : Boolean) -> Unit) {
        offlineManager.resetDatabase(object : OfflineManager.FileSourceCallback {
            override fun onSuccess() {
                listener(true)
            }
            override fun onError(message: String) {
                listener(false)
            }
        })
    }

    /**
     * Adapts the library's listing callback to PTRMapOfflineRegionListener; the array may arrive
     * null and is passed on unchanged.
     */
    private fun getAllOfflineRegions(ptrMapOfflineRegionListener: PTRMapOfflineRegionListener) {
        offlineManager.listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>?) {
            ptrMapOfflineRegionListener.onList(offlineRegions)
        }

            override fun onError(error: String) {
                ptrMapOfflineRegionListener.onError(error)
            }

        })
    }

    /**
     * The region spans the site's bounding box at every zoom level from the map's minimum to its
     * maximum. The final true in the definition asks for ideograph glyphs to be included.
     */
    fun createOfflineRegion(mapBoxMap: MapLibreMap, site: Site, updateListener: PTRMapOfflineUpdateListener?) {
        val boundingBox = site.geometry.boundingBox
        // Screen density, for example 2.0 on an xhdpi device, so the downloaded tiles match the
        // display's pixel ratio.
        val pixelRatio = context.resources.displayMetrics.density
        val minZoomLevel = mapBoxMap.minZoomLevel
        val maxZoomLevel = mapBoxMap.maxZoomLevel

        // Create the LatLngBounds using the bounding box coordinates
        val latLngBounds = LatLngBounds.from(
            boundingBox.northLatitude,  // Northeast Latitude
            boundingBox.eastLongitude, // Northeast Longitude
            boundingBox.southLatitude,  // Southwest Latitude
            boundingBox.westLongitude  // Southwest Longitude
        )
        // Create a definition for the offline tile pyramid region
        val definition = OfflineTilePyramidRegionDefinition(
            mapBoxMap.style?.uri,
            latLngBounds,
            minZoomLevel,
            maxZoomLevel,
            pixelRatio,
            true
        )

        // The check runs asynchronously, and the region is only built inside its callback.
        isAnOfflineRegion(site.identifier) { isAnOfflineRegion: Boolean ->
            if(!isAnOfflineRegion) {
                // Because the reset clears everything first, a device holds at most the region of
                // the site most recently created here.
                clearAllOfflineRegions { deletionSuccess->
                    val metadata = convertRegionName("ptr_site_${site.identifier}") ?: ByteArray(0)

                    OfflineManager.getInstance(context).createOfflineRegion(
                        definition,
                        metadata,
                        object : OfflineManager.CreateOfflineRegionCallback {
                            override fun onCreate(offlineRegion: OfflineRegion) {
                                offlineRegion.setObserver(object : OfflineRegion.OfflineRegionObserver {
                                    // Hitting the tile limit is only logged; the update listener
                                    // is not told.
                                    override fun mapboxTileCountLimitExceeded(limit: Long) {
                                        Plog.w("$TAG tile count limit exceeded by $limit for site : ${site.name}")
                                    }
                                    override fun onError(error: OfflineRegionError) {
                                        Plog.w("$TAG offline region download failed with error : '${error.message}' for site : ${site.name}")
                                        // Download errors are forwarded, but the region's download
                                        // state is left as it is.
                                        updateListener?.onError(error.message)
                                    }
                                    override fun onStatusChanged(status: OfflineRegionStatus) {
                                        // With 250 of 1000 resources complete this gives 25.0. A
                                        // zero required count yields 0.0 rather than the NaN that
                                        // 0/0 would produce.
                                        val percentage: Double = if (status.requiredResourceCount > 0) {
                                            status.completedResourceCount * 100.0 / status.requiredResourceCount
                                        } else {
                                            0.0
                                        }
                                        // Completion stops the download, detaches the observer and
                                        // reports 100% to the listener.
                                        if (status.isComplete) {
                                            Plog.v("$TAG Region downloaded successfully for site : ${site.name}")
                                            offlineRegion.setDownloadState(OfflineRegion.STATE_INACTIVE)
                                            offlineRegion.setObserver(null)
                                            updateListener?.onProgress(100.0)
                                            return
                                        } else {
                                            if (status.isRequiredResourceCountPrecise) {
                                                Plog.v("$TAG ${percentage.roundToInt()}% of region downloaded for site : ${site.name}")
                                            }
                                        }
                                        updateListener?.onProgress(percentage)
                                    }
                                })
                                offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE)
                            }

                            override fun onError(error: String) {
                                Plog.w("$TAG region creation failed with '$error' for site : ${site.name}")
                                updateListener?.onError(error)
                            }
                        }
                    )
                }
            } else {
                // The region is already complete, so the listener gets 100% immediately and
                // nothing is downloaded.
                updateListener?.onProgress(100.0)
            }
        }
    }

    /**
     * Looks for the first stored region whose decoded name is "ptr_site_" plus the given
     * identifier, then asks for its status. The listener gets true only when that region is fully
     * downloaded. No match, a null list, a listing error or a status error all give false.
     */
    fun isAnOfflineRegion(siteInternalIdentifier: String, listener: (isAnOfflineRegion : Boolean) -> Unit) {
        getAllOfflineRegions(object: PTRMapOfflineRegionListener {
            override fun onList(list: Array<OfflineRegion>?) {
                if (list != null) {
                    for (offlineRegion: OfflineRegion in list) {
                        val regionName = convertRegionName(offlineRegion.metadata)
                        if (
                            regionName != null &&
                            regionName == "ptr_site_$siteInternalIdentifier"
                        ) {
                            // The status arrives in a separate callback, so the answer for a
                            // matching region is delivered from there and not from this loop.
                            offlineRegion.getStatus(object : OfflineRegion.OfflineRegionStatusCallback {
                                override fun onError(error: String?) {
                                    listener(false)
                                }

                                override fun onStatus(status: OfflineRegionStatus?) {
                                    // A region counts as downloaded when completed equals a
                                    // known, non-zero required count. A null status does not.
                                    if (status != null && status.requiredResourceCount > 0 &&
                                        status.completedResourceCount == status.requiredResourceCount) {
                                        listener(true)
                                    } else listener(false)
                                }
                            })
                            return
                        }
                    }
                }
                listener(false)
            }

            override fun onError(error: String) {
                listener(false)
            }
        })
    }

    /**
     * Receives download progress as a percentage from 0 to 100, where 100 means complete, plus any
     * error message.
     */
    interface PTRMapOfflineUpdateListener {
        fun onProgress(percent: Double)
        fun onError(error: String?)
    }

    /**
     * Carries the result of listing regions; onList may receive null.
     */
    interface PTRMapOfflineRegionListener {
        fun onList(list: Array<OfflineRegion>?)
        fun onError(error: String)
    }
}
