package com.valsafen.android.internal.bandwidth

import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * Bandwidth estimator class.
 * Keeps a FIFO buffer of at most 30 recent bandwidth measurements.
 * The samples are not equally weighted, larger samples are weighted more.
 */
class BandwidthEstimator {

    /** List of all [BitrateSample]. Oldest at the beginning. */
    private val samples = ArrayList<BitrateSample>()

    /** Sum of all weights in the samples list. */
    private var sum = 0

    /** The cached result of [getEstimate]. */
    private var estimate: Long = 0

    /**
     * Add a sample to the [samples] list.
     * @param bytes The amount of bytes that were downloaded.
     * @param duration The elapsed time measured while downloading the request.
     */
    fun addEstimate(bytes: Int, duration: Duration) {
        if (duration == Duration.ZERO) return

        // Bits per second from bytes and microseconds: 125,000 bytes in 500,000 µs gives
        // 2,000,000. The long literal keeps the product from overflowing int.
        val sampel = BitrateSample(bytes * 8_000_000L / duration.toLong(DurationUnit.MICROSECONDS), bytes)

        samples.add(sampel)

        // sum must equal the total weight in samples, so every add and every removal adjusts it.
        this.sum += sampel.weight

        // keep at most 30 samples, dropping the oldest
        val maxSamples = 30
        if (samples.size > maxSamples) {
            val removedSample = samples.removeAt(0)
            this.sum -= removedSample.weight
        }

        // No estimate until at least 3 samples are available.
        val minSamples = 3
        // Below 3 samples the previous estimate is kept, which is 0 after reset.
        if (samples.size < minSamples) return

        // weighted median: the first bitrate at which the cumulative weight reaches half
        var intervalSum = 0.0
        for (sample in samples.sortedWith(BitRateComparator<BitrateSample>())) {
            // Weights are normalised by sum. With weights 1, 1 and 2 in bitrate order, the running
            // totals are 0.25 and then 0.5, so the second bitrate is chosen.
            intervalSum += sample.weight / this.sum.toDouble()

            this.estimate = sample.bitRate
            if (intervalSum >= 0.5) break
        }
    }

    /**
     * Get bandwidth prediction.
     * @return The predicted bandwidth, in bps.
     */
    fun getEstimate(): Long {
        return estimate
    }

    /**
     * Reset bitrate samples collection and weight factor.
     */
    fun reset() {
        this.estimate = 0
        this.sum = 0
        samples.clear()
    }
}
