package com.valsafen.android.internal.theomux

class Transmuxer private constructor() {

    /**
     * The native library is loaded in the constructor, before any external call on this instance.
     */
    init {
        System.loadLibrary("theomux")
    }

    /**
     * Transmuxes MPEG-TS to fragmented MP4.
     *
     * @param input Input to demux.
     * @return The transmuxed result.
     */
    external fun mpegtsToFmp4(input: Input): Output

    /**
     * Transmuxes raw audio to fragmented MP4.
     *
     * @param input Input to demux.
     * @return The transmuxed result.
     */
    external fun rawAudioToFmp4(input: Input): Output

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls create one Transmuxer
         * and load the library once.
         */
        private val lazyInstance: Lazy<Transmuxer> = lazy { Transmuxer() }

        /**
         * Gets the singleton instance of the [Transmuxer].
         *
         * @return [Transmuxer] instance.
         */
        @JvmStatic
        fun instance(): Transmuxer {
            return lazyInstance.value
        }
    }
}
