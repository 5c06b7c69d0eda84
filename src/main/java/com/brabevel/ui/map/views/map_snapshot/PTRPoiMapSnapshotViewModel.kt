package com.brabevel.ui.map.views.map_snapshot

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.deeplink.PTRIdentifier
import com.brabevel.core.management.models.deeplink.PTRMapWidgetAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetFocusAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetPoiLocation
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.extensions.toColorInt

/**
 * Manages POI data and tap action logic for the snapshot view.
 */
internal class PTRPoiMapSnapshotViewModel {

    sealed class LoadRequest {
        abstract val themeColorInt: Int

        data class Load(val url: String, override val themeColorInt: Int) : LoadRequest()
        data class NoUrl(override val themeColorInt: Int) : LoadRequest()
    }

    var poi: Poi? = null
        private set

    var resolvedSiteId: String? = null
        private set

    var resolvedPoiId: String? = null
        private set

    /**
     * Returns the action a tap on this snapshot should produce, or null if POI/site
     * information hasn't been resolved yet.
     */
    fun buildTapAction(): PTRMapWidgetAction? {
        // Returns null if either id is missing, including before setPoi has been called.
        val siteId = resolvedSiteId ?: return null
        val poiId = resolvedPoiId ?: return null
        return PTRMapWidgetFocusAction(PTRMapWidgetPoiLocation(PTRIdentifier(siteId), PTRIdentifier(poiId)))
    }

    /**
     * Resolves a [Poi] and returns a [LoadRequest] describing whether a snapshot URL is available.
     * [Poi] with no url returns a [LoadRequest.NoUrl] result.
     */
    fun setPoi(poi: Poi): LoadRequest {
        // The ids are stored before the URL check, so a POI without a snapshot still gives a
        // working tap action.
        this.poi = poi
        resolvedSiteId = poi.position.siteIdentifier
        resolvedPoiId = poi.identifier

        val themeColorInt = resolveThemeColor()
        val url = poi.mapSnapshotUrl
        // An empty URL is treated like a missing one and yields NoUrl.
        return if (!url.isNullOrEmpty()) {
            LoadRequest.Load(url, themeColorInt)
        } else {
            LoadRequest.NoUrl(themeColorInt)
        }
    }

    fun resolveThemeColor(): Int {
        val themeHex = Pointr.getPointr()?.configurationManager?.globalConfiguration?.themeConfiguration?.themeColor
        // "#346DF1" is used when no configuration or theme color exists, and is also passed as
        // toColorInt's fallback.
        return if (themeHex != null) themeHex.toColorInt("#346DF1") else "#346DF1".toColorInt("#346DF1")
    }

}
