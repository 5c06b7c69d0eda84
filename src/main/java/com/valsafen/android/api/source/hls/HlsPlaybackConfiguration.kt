package com.valsafen.android.api.source.hls

data class HlsPlaybackConfiguration(
    /**
     * Whether the preloading of subtitle tracks is delayed.
     * The builder uses false by default.
     */
    val isDelaySubtitlePreload: Boolean
) {
    class Builder {
        /**
         * Defaults to false, so build never needs a null check.
         */
        private var delaySubtitlePreload: Boolean = false

        fun build(): HlsPlaybackConfiguration {
            return HlsPlaybackConfiguration(delaySubtitlePreload)
        }

        /**
         * Calling this again overwrites the earlier value; the last call wins.
         */
        fun delaySubtitlePreload(delaySubtitlePreload: Boolean): Builder {
            this.delaySubtitlePreload = delaySubtitlePreload
            return this
        }
    }
}
