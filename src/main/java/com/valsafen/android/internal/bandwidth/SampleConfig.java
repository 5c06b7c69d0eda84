package com.valsafen.android.internal.bandwidth;

/**
 * Configuration for the bandwidth data samples.
 */
public final class SampleConfig {

    /**
     * Minimal size of the data transferred for a sample.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    private static final int MIN_CHUNK_SIZE_BYTES = 1000;

    /**
     * Maximum amount of samples that are stored for the current estimation.
     * When the count exceeds this value, the oldest will be removed.
     */
    private static final int SAMPLE_BUFFER_SIZE = 30;

    /**
     * Minimum number of samples required to consider the estimation as relevant.
     * If the list contains less, no estimation will be calculated.
     */
    private static final int MINIMUM_SAMPLES = 3;
}
