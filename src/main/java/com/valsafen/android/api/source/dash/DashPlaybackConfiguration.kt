/*
 * Holds one optional DASH setting, whether the availability window is ignored, and a Builder that
 * sets it step by step.
 */
package com.valsafen.android.api.source.dash

data class DashPlaybackConfiguration(
    val ignoreAvailabilityWindow: Boolean? = null
) {
    fun ignoreAvailabilityWindow(): Boolean? {
        return ignoreAvailabilityWindow
    }

    class Builder {
        /**
         * Stays null unless the setter is called, so build() then yields an unset value.
         */
        private var ignoreAvailabilityWindow: Boolean? = null

        fun build(): DashPlaybackConfiguration {
            return DashPlaybackConfiguration(ignoreAvailabilityWindow)
        }

        fun ignoreAvailabilityWindow(ignoreAvailabilityWindow: Boolean?): Builder {
            this.ignoreAvailabilityWindow = ignoreAvailabilityWindow
            return this
        }
    }
}
