/*
 * Holds the latency offsets and playback-rate bounds, deriving the minimum, maximum and force-seek
 * offsets from targetOffset as 0.66, 1.5 and 3 times it when they are not given. The constructor
 * defaults and the Builder apply the same ratios, and init checks every value on either path.
 * buildUpon copies a configuration into a Builder so single fields can be changed before building
 * again.
 */
package com.valsafen.android.api.latency

data class LatencyConfiguration(
    val targetOffset: Double,
    val minimumOffset: Double = targetOffset * 0.66,
    val maximumOffset: Double = targetOffset * 1.5,
    val forceSeekOffset: Double = targetOffset * 3.0,
    val minimumPlaybackRate: Double = 0.92,
    val maximumPlaybackRate: Double = 1.08
) {
    /**
     * Any negative value throws IllegalArgumentException; zero passes.
     */
    init {
        require(targetOffset >= 0.0) { "targetOffset must be positive" }
        require(minimumOffset >= 0.0) { "minimumOffset must be positive" }
        require(maximumOffset >= 0.0) { "maximumOffset must be positive" }
        require(forceSeekOffset >= 0.0) { "forceSeekOffset must be positive" }
        require(minimumPlaybackRate >= 0.0) { "minimumPlaybackRate must be positive" }
        require(maximumPlaybackRate >= 0.0) { "maximumPlaybackRate must be positive" }
    }

    /**
     * Every field, the derived ones included, is set explicitly, so changing only the target
     * afterwards keeps the old bounds: starting from target 10,
     * buildUpon().setTargetOffset(20.0).build() still gives minimum 6.6, maximum 15 and force-seek
     * 30.
     */
    fun buildUpon(): Builder {
        val builder = Builder()
        builder.setMinimumOffset(minimumOffset)
        builder.setMaximumOffset(maximumOffset)
        builder.setTargetOffset(targetOffset)
        builder.setForceSeekOffset(forceSeekOffset)
        builder.setMinimumPlaybackRate(minimumPlaybackRate)
        builder.setMaximumPlaybackRate(maximumPlaybackRate)
        return builder
    }

    class Builder {
        private var targetOffset: Double = 0.0
        /**
         * Null means unset, and build then derives the value from targetOffset.
         */
        private var minimumOffset: Double? = null
        private var maximumOffset: Double? = null
        private var forceSeekOffset: Double? = null
        private var minimumPlaybackRate: Double = 0.92
        private var maximumPlaybackRate: Double = 1.08

        fun setTargetOffset(targetOffset: Double): Builder {
            this.targetOffset = targetOffset
            return this
        }
        fun setMinimumOffset(minimumOffset: Double): Builder {
            this.minimumOffset = minimumOffset
            return this
        }
        fun setMaximumOffset(maximumOffset: Double): Builder {
            this.maximumOffset = maximumOffset
            return this
        }
        fun setForceSeekOffset(forceSeekOffset: Double): Builder {
            this.forceSeekOffset = forceSeekOffset
            return this
        }
        fun setMinimumPlaybackRate(minimumPlaybackRate: Double): Builder {
            this.minimumPlaybackRate = minimumPlaybackRate
            return this
        }
        fun setMaximumPlaybackRate(maximumPlaybackRate: Double): Builder {
            this.maximumPlaybackRate = maximumPlaybackRate
            return this
        }

        /**
         * Unset offsets follow the target at build time: with only setTargetOffset(4.0) the result
         * has minimum 2.64, maximum 6.0 and force-seek 12.0, and with no target set every offset
         * is 0.0.
         */
        fun build(): LatencyConfiguration {
            return LatencyConfiguration(
                targetOffset = targetOffset,
                minimumOffset = minimumOffset ?: targetOffset * 0.66,
                maximumOffset = maximumOffset ?: targetOffset * 1.5,
                forceSeekOffset = forceSeekOffset ?: targetOffset * 3.0,
                minimumPlaybackRate = minimumPlaybackRate,
                maximumPlaybackRate = maximumPlaybackRate
            )
        }
    }
}
