/*
 * Holds the values carried by one deep link as an immutable record. Only action is required; every
 * other field defaults to null. The fields form three groups: unprefixed
 * poiId/bid/lvl/latitude/longitude, a dest-prefixed set and a src-prefixed set.
 */
package com.brabevel.core.nativecore.wrappers

import com.brabevel.core.management.models.deeplink.PTRIdentifier

data class DeepLinkValues(
    val action: String,
    val category: String? = null,
    val sid: PTRIdentifier? = null,
    val bid: PTRIdentifier? = null,
    val lvl: Int? = null,
    val poiId: PTRIdentifier? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val destPoiId: PTRIdentifier? = null,
    val destBid: PTRIdentifier? = null,
    val destLvl: Int? = null,
    val destLatitude: Double? = null,
    val destLongitude: Double? = null,
    val srcPoiId: PTRIdentifier? = null,
    val srcBid: PTRIdentifier? = null,
    val srcLvl: Int? = null,
    val srcLatitude: Double? = null,
    val srcLongitude: Double? = null,
)
