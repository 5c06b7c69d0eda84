/*
 * Implements a linear custom ad, adding a duration and a media file list to the shared ad state.
 * Its init and every later update run the base update first, then set its own fields.
 */
package com.valsafen.android.internal.ads2

import com.valsafen.android.api.ads.AdInit
import com.valsafen.android.api.ads.LinearAd
import com.valsafen.android.api.ads.MediaFile

/**
 * @see com.valsafen.android.api.ads.LinearAd
 */
class LinearAdImpl(
    integration: String,
    adBreak: AdBreakImpl,
    props: AdInit
) : AbstractAd(integration, adBreak), LinearAd {

    override val type: String
        get() = "linear"

    override var duration: Int = 0
        private set

    /**
     * Built from the integer duration, so it never has a fractional part.
     */
    override val durationAsDouble: Double
        get() = duration.toDouble()

    override val mediaFiles: List<MediaFile>
        get() = _mediaFiles

    private val _mediaFiles = mutableListOf<MediaFile>()

    init {
        update(props)
    }

    override fun update(props: AdInit) {
        super.update(props)
        props.duration?.let { duration = it.toInt() }
        // A non-null list replaces the current media files entirely; null leaves them as they are.
        props.mediaFiles?.let {
            _mediaFiles.clear()
            _mediaFiles.addAll(it)
        }
    }

}
