package com.valsafen.android.api.ads

/**
 * An ad shown over the content while it plays.
 */
interface NonLinearAd : Ad {
    val clickThrough: String
    val resourceURI: String
}
