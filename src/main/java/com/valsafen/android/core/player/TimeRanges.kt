package com.valsafen.android.core.player

/**
 * This TimeRanges interface provides access to the buffer or played ranges of audio or video content.
 *
 */
interface TimeRanges {

    /**
     * Callers should check getLength before indexing.
     */
    companion object {
        /**
         * Returns an instance that holds no time range
         *
         * @return An empty [TimeRanges] instance
         */
        @JvmStatic
        val empty: TimeRanges = object : TimeRanges {
            // This always reports zero ranges.
            override fun getLength(): Int {
                return 0
            }

            // Any index returns 0.0 here instead of throwing.
            override fun getStart(index: Int): Double {
                return 0.0
            }

            override fun getEnd(index: Int): Double {
                return 0.0
            }
        }
    }

    /**
     * Returns the number of time ranges represented by a [TimeRanges].
     * 
     * @return A number
     */
    fun getLength(): Int

    /**
     * Returns the time for the start of the range with the given [index].
     *
     * @param index An index
     * @return The start time
     */
    fun getStart(index: Int): Double

    /**
     * Returns the time for the end of the range with the given [index].
     *
     * @param index An index
     * @return The end time
     */
    fun getEnd(index: Int): Double
}
