/*
 * Maps each widget action kind to one DeepLinkValues. Focus, mark-my-car and show-my-car go
 * through locationValues. The two wayfinding kinds fill the destination fields, and category fills
 * only the category and site. locationValues picks fields by the location's subclass, so a
 * location of an unlisted kind falls to its last branch.
 */
package com.brabevel.core.util

import com.brabevel.core.management.models.deeplink.PTRMapWidgetAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetBuildingLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetCategoryAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetCoordinateLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetFocusAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLevelLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetMarkMyCarAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetPoiLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetShowMyCarAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetSiteLocation
import com.brabevel.core.management.models.deeplink.PTRMapWidgetStaticWayfindingAction
import com.brabevel.core.management.models.deeplink.PTRMapWidgetWayfindingAction
import com.brabevel.core.nativecore.wrappers.DeepLinkValues

/**
 * Turns a widget action into the deep link values native code keeps: the URL action it reads back
 * (maps, wayfinding, mcar, car) and the site, building, level, POI and coordinates of its
 * locations. Returns null for an action of an unknown kind.
 */
fun generateDeepLinkValues(action: PTRMapWidgetAction): DeepLinkValues? {
    // Each branch fixes the URL action string. For example, a focus action on a POI location gives
    // action maps with sid and poiId set. Mark-my-car passes its level when that is non-null, else
    // its site.
    return when (action) {
        is PTRMapWidgetFocusAction -> locationValues("maps", action.location)
        is PTRMapWidgetCategoryAction -> DeepLinkValues("maps", category = action.categoryName, sid = action.site.identifier)
        is PTRMapWidgetWayfindingAction -> {
            // The destination is first built as an ordinary location, and its fields are then
            // copied into the dest fields; the wayfinding action string passed here is discarded.
            val destination = locationValues("wayfinding", action.destination)
            // A POI destination passes only sid and poiId. Its bid, lvl and coordinates carry the
            // defaults that locationValues left in place.
            DeepLinkValues(
                "wayfinding",
                sid = destination.sid,
                destPoiId = destination.poiId,
                destBid = destination.bid,
                destLvl = destination.lvl,
                destLatitude = destination.latitude,
                destLongitude = destination.longitude
            )
        }
        is PTRMapWidgetStaticWayfindingAction -> DeepLinkValues(
            "wayfinding",
            sid = action.poiDestination.siteId,
            destPoiId = action.poiDestination.poiId,
            srcPoiId = action.poiSource?.poiId
        )
        is PTRMapWidgetMarkMyCarAction -> locationValues("mcar", action.level ?: action.site)
        is PTRMapWidgetShowMyCarAction -> locationValues("car", action.site)
        else -> null
    }
}

/**
 * Fills only the fields the location's subclass has. A site location takes sid from its
 * identifier, and an unlisted subclass yields values holding just the URL action.
 */
private fun locationValues(urlAction: String, location: PTRMapWidgetLocation): DeepLinkValues {
    // For example, a coordinate location with site S, building B, level 1 and a point gives sid S,
    // bid B, lvl 1 and both coordinates.
    return when (location) {
        is PTRMapWidgetPoiLocation -> DeepLinkValues(urlAction, sid = location.siteId, poiId = location.poiId)
        is PTRMapWidgetLevelLocation -> DeepLinkValues(urlAction, sid = location.siteId, bid = location.buildingId, lvl = location.levelIndex)
        is PTRMapWidgetBuildingLocation -> DeepLinkValues(urlAction, sid = location.siteId, bid = location.buildingId)
        is PTRMapWidgetCoordinateLocation -> DeepLinkValues(
            urlAction,
            sid = location.siteId,
            bid = location.buildingId,
            lvl = location.levelIndex,
            latitude = location.latitude,
            longitude = location.longitude
        )
        is PTRMapWidgetSiteLocation -> DeepLinkValues(urlAction, sid = location.identifier)
        else -> DeepLinkValues(urlAction)
    }
}
