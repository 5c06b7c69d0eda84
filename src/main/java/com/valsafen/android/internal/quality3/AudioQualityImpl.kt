/*
 * Audio quality that reports its sampling rate as the midpoint of a stored minimum and maximum.
 * Its update can overwrite any of its values, and every call raises an update event through the
 * base class.
 */
package com.valsafen.android.internal.quality3

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality

class AudioQualityImpl(
    id: String,
    uid: Int,
    name: String?,
    bandwidth: Long,
    codecs: String?,
    private var minAudioSamplingRate: Long,
    private var maxAudioSamplingRate: Long
) : BaseQuality(id, uid, name, bandwidth, codecs), AudioQuality {
    override fun getAudioSamplingRate(): Long {
        // For example, a minimum of 44100 and a maximum of 48000 give 92100 * 0.5 = 46050. An odd
        // sum such as 92101 gives 46050.5, which is truncated to 46050.
        return ((minAudioSamplingRate + maxAudioSamplingRate) * 0.5).toLong()
    }

    /**
     * Parameters left out keep their current values. This method does not check for changes, so an
     * identical call still sends UPDATE.
     */
    fun update(
        id: String = getId(), name: String? = getName(),
        bandwidth: Long = getBandwidth(),
        codecs: String? = getCodecs(),
        minAudioSamplingRate: Long = this.minAudioSamplingRate,
        maxAudioSamplingRate: Long = this.maxAudioSamplingRate
    ) {
        this.minAudioSamplingRate = minAudioSamplingRate
        this.maxAudioSamplingRate = maxAudioSamplingRate

        setQualityData(id, name, bandwidth, codecs)
    }
}
