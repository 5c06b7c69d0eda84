/*
 * Wraps one video quality bridge in a VideoQualityImpl and registers itself as the bridge's
 * listener, so that update events reach that same object.
 */
package com.valsafen.android.internal.quality

import com.valsafen.android.core.player.track.VideoQualityBridge
import com.valsafen.android.internal.quality3.VideoQualityImpl

internal class VideoQualityAdapter(private val qualityBridge: VideoQualityBridge) : VideoQualityBridge.EventsListener {

    val videoQuality = VideoQualityImpl(
        qualityBridge.id,
        qualityBridge.uid,
        qualityBridge.name,
        qualityBridge.bandwidth,
        qualityBridge.codecs,
        qualityBridge.width,
        qualityBridge.height,
        qualityBridge.frameRate,
        qualityBridge.firstFrame
    )

    init {
        qualityBridge.setEventsListener(this)
    }

    override fun onUpdateQualityEvent(qualityBridge: VideoQualityBridge) {
        // Only codecs, frame rate and first frame are passed, by name, on update; id, name,
        // bandwidth, width and height are not passed.
        videoQuality.update(codecs=qualityBridge.codecs, frameRate = qualityBridge.frameRate, firstFrame = qualityBridge.firstFrame)
    }
}
