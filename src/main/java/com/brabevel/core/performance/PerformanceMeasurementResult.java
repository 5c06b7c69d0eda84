/*
 * Immutable value pairing a start time with a duration. It gives value-based equality, a matching
 * hash code and a readable string form.
 */
package com.brabevel.core.performance;

public final class PerformanceMeasurementResult {

    public final long startTime;
    public final long duration;

    public PerformanceMeasurementResult(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also turns away null. Since equals is final, no subclass can make
        // comparison asymmetric.
        if (!(o instanceof PerformanceMeasurementResult)) {
            return false;
        }
        PerformanceMeasurementResult result = (PerformanceMeasurementResult) o;
        if (startTime != result.startTime) {
            return false;
        }
        return duration == result.duration;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 * hash(startTime) + hash(duration), so results that are equal always hash
        // alike. For example, startTime 2 and duration 3 give 2 * 31 + 3 = 65.
        int hash = Long.hashCode(startTime) * 31;
        return Long.hashCode(duration) + hash;
    }

    @Override
    public final String toString() {
        return "PerformanceMeasurementResult(startTime=" + startTime + ", duration=" + duration + ")";
    }
}
