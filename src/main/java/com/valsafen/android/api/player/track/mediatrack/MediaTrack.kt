package com.valsafen.android.api.player.track.mediatrack

import com.valsafen.android.api.player.track.Track
import com.valsafen.android.api.player.track.mediatrack.quality.Quality
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList

/**
 * An audio or video track: its qualities, the one playing and the ones the player may choose.
 */
interface MediaTrack<Q : Quality> : Track {
    val activeQuality: Q?
    val qualities: QualityList<Q>
    val targetQualities: QualityList<Q>
    val targetQuality: Q?
    var isEnabled: Boolean

    fun setTargetQualities(targetQualities: List<Q>?)

    fun setTargetQuality(quality: Quality?)
}
