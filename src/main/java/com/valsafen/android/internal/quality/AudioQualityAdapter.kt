/*
 * Wraps one audio quality bridge in an AudioQualityImpl built from the bridge's fields, with both
 * sampling rates widened to Long, and listens to the bridge so that each update event is copied
 * into that same object.
 */
package com.valsafen.android.internal.quality

import com.valsafen.android.core.player.track.AudioQualityBridge
import com.valsafen.android.internal.quality3.AudioQualityImpl

internal class AudioQualityAdapter(private val qualityBridge: AudioQualityBridge) : AudioQualityBridge.EventsListener {

    val audioQuality = AudioQualityImpl(
        qualityBridge.id,
        qualityBridge.uid,
        qualityBridge.name,
        qualityBridge.bandwidth,
        qualityBridge.codecs,
        qualityBridge.minAudioSamplingRate.toLong(),
        qualityBridge.maxAudioSamplingRate.toLong()
    )

    init {
        // This block runs after audioQuality is initialized, because property initializers and
        // init blocks execute in declaration order.
        qualityBridge.setEventsListener(this)
    }

    override fun onUpdateQualityEvent(qualityBridge: AudioQualityBridge) {
        // The bridge's fields are read again, with both sampling rates widened as above.
        audioQuality.update(qualityBridge.id, qualityBridge.name, qualityBridge.bandwidth, qualityBridge.codecs,
            qualityBridge.minAudioSamplingRate.toLong(), qualityBridge.maxAudioSamplingRate.toLong())
    }
}
