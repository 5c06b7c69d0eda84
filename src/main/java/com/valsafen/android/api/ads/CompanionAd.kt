package com.valsafen.android.api.ads

/**
 * An ad shown beside a linear ad.
 */
interface CompanionAd {
    val type: String
    val adSlotId: String
    val altText: String
    val clickThrough: String
    val width: Int
    val height: Int
    val resourceURI: String
}
