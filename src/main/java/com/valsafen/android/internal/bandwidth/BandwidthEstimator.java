package com.valsafen.android.internal.bandwidth;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.time.Duration;
import kotlin.time.DurationUnit;

/**
 * Bandwidth estimator class.
 * Keeps a FIFO buffer of at most 30 recent bandwidth measurements.
 * The samples are not equally weighted, larger samples are weighted more.
 */
public final class BandwidthEstimator {

    /** List of all {@link BitrateSample}. Oldest at the beginning. */
    private final List<BitrateSample> samples = new ArrayList<>();

    /** Sum of all weights in the samples list. */
    private int sum;

    /** The cached result of {@link #getEstimate()}. */
    private long estimate;

    /**
     * Add a sample to the {@link #samples} list.
     * @param bytes The amount of bytes that were downloaded.
     * @param duration The elapsed time measured while downloading the request.
     */
    public final void addEstimate_HG0u8IE(int bytes, long duration) {
        if (Duration.m(duration, Duration.b.c())) return;

        // Bits per second from bytes and microseconds: 125,000 bytes in 500,000 µs gives
        // 2,000,000. The long literal keeps the product from overflowing int.
        BitrateSample sampel = new BitrateSample(bytes * 8_000_000L / Duration.R(duration, DurationUnit.MICROSECONDS), bytes);

        samples.add(sampel);

        // sum must equal the total weight in samples, so every add and every removal adjusts it.
        this.sum += sampel.getWeight();

        // keep at most 30 samples, dropping the oldest
        int maxSamples = 30;
        if (samples.size() > maxSamples) {
            BitrateSample removedSample = samples.remove(0);
            this.sum -= removedSample.getWeight();
        }

        // No estimate until at least 3 samples are available.
        int minSamples = 3;
        // Below 3 samples the previous estimate is kept, which is 0 after reset.
        if (samples.size() < minSamples) return;

        // weighted median: the first bitrate at which the cumulative weight reaches half
        double intervalSum = 0;
        for (BitrateSample sample : (List<BitrateSample>) CollectionsKt.sortedWith(samples, new BitRateComparator())) {
            // Weights are normalised by sum. With weights 1, 1 and 2 in bitrate order, the running
            // totals are 0.25 and then 0.5, so the second bitrate is chosen.
            intervalSum += sample.getWeight() / (double) this.sum;

            this.estimate = sample.getBitRate();
            if (intervalSum >= 0.5) break;
        }
    }

    /**
     * Get bandwidth prediction.
     * @return The predicted bandwidth, in bps.
     */
    public final long getEstimate() {
        return estimate;
    }

    /**
     * Reset bitrate samples collection and weight factor.
     */
    public final void reset() {
        this.estimate = 0;
        this.sum = 0;
        samples.clear();
    }
}
