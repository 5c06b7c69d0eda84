package com.valsafen.android.internal.bandwidth

/**
 * A bitrate sample together with its weight.
 *
 * @property bitRate The bitrate of the sample.
 * @property weight The weight of the sample.
 */
internal data class BitrateSample(val bitRate: Long, val weight: Int) {
    /**
     * Prints, for example, Sample(bitRate=500000, weight=3), with the short name rather than the
     * class name.
     */
    override fun toString(): String = buildString {
        append("Sample(bitRate=")
        append(bitRate)
        append(", weight=")
        append(weight)
        append(')')
    }
}
