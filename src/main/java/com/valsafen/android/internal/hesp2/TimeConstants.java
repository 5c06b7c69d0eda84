package com.valsafen.android.internal.hesp2;

/**
 * Unit conversion factors. Each one is an exact power of ten.
 */
public class TimeConstants {

    // Number of nanoseconds in one millisecond.
    public static final long NANOS_PER_MILLI = 1_000_000L;

    // Number of microseconds in one millisecond.
    public static final long MICROS_PER_MILLI = 1_000L;

    // Number of milliseconds in one second.
    public static final long MILLIS_PER_SECOND = 1000L;
}
