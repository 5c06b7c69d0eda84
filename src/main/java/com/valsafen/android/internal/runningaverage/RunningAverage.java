package com.valsafen.android.internal.runningaverage;

/**
 * This class contains the logic for running average
 */
public final class RunningAverage {
    private double average = 0.;

    private int amountOfSamples = 0;

    /**
     * Add a measurement to running average
     *
     * @param newValue new measurement value
     */
    public final void addSample(final double newValue) {
        // Incremental mean, avg += (x - avg) / (n + 1). Example: avg 4 over 2 samples, add 7,
        // gives 4 + 3/3 = 5.
        this.average = (newValue - this.average) / (amountOfSamples + 1) + this.average;
        ++amountOfSamples;
    }

    public final double getAverage() {
        return this.average;
    }

    /**
     * Replaces the mean but keeps the sample count.
     */
    public final void setAverage(double value) {
        average = value;
    }
}
