package com.valsafen.android.api.ads

/**
 * An ad that plays in place of the content.
 */
interface LinearAd : Ad {
    val duration: Int
    val durationAsDouble: Double
    val mediaFiles: List<MediaFile>
}
