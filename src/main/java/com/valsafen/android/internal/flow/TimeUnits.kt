/*
 * Converts time values between units by dividing or multiplying by powers of ten.
 */
package com.valsafen.android.internal.flow

/**
 * Conversions between seconds, milliseconds and microseconds.
 */
object TimeUnits {
    @JvmStatic
    fun msToSeconds(ms: Int): Double = ms / 1.0E3

    @JvmStatic
    fun usToSeconds(us: Long): Double = us / 1.0E6

    /**
     * The result truncates toward zero, so 1.0000015 seconds gives 1000001 microseconds.
     */
    @JvmStatic
    fun secondsToUs(seconds: Double): Long = (seconds * 1.0E6).toLong()
}
