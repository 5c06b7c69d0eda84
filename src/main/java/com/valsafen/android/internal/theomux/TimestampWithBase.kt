package com.valsafen.android.internal.theomux

data class TimestampWithBase(
    @JvmField var value: Long, // Timestamp value in base units.
    @JvmField var base: Long // Number of base units per second.
) {
    /**
     * @return The timestamp in seconds.
     */
    fun toSeconds(): Double {
        // Example: a value of 900000 with a base of 90000 gives 10.0 s. A base of 0 yields
        // infinity or NaN rather than an exception.
        return value.toDouble() / base
    }
}
