package com.valsafen.android.api.player.track.mediatrack.quality

/**
 * A list of qualities.
 */
interface QualityList<Q : Quality> : Iterable<Q> {
    fun getItem(index: Int): Q

    fun length(): Int
}
