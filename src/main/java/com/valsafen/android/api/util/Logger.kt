package com.valsafen.android.api.util

interface Logger {
    /**
     * Every tag starts with "THEO_", but the string can differ from the constant name: TheoLive
     * maps to "THEO_Live".
     */
    companion object {
        /**
         * Log tag for messages related to the ContentPlayer class.
         */
        const val ContentPlayer = "THEO_ContentPlayer"

        /**
         * Log tag for messages related to caching.
         */
        const val Cache = "THEO_Cache"

        /**
         * Log tag for messages related to CMCD (Common Media Client Data).
         */
        const val CMCD = "THEO_CMCD"

        /**
         * Log tag for messages related to Chromecast.
         */
        const val Chromecast = "THEO_Chromecast"

        /**
         * Log tag for messages related to fullscreen.
         */
        const val Fullscreen = "THEO_Fullscreen"

        /**
         * Log tag for messages related to Google DAI (Dynamic Ad Insertion).
         */
        const val GoogleDAI = "THEO_GoogleDAI"

        /**
         * Log tag for messages related to Google IMA (Interactive Media Ads).
         */
        const val GoogleIMA = "THEO_GoogleIMA"

        /**
         * Log tag for messages related to HTTP.
         */
        const val HTTP = "THEO_HTTP"

        /**
         * Log tag for messages related to license and licensing.
         */
        const val License = "THEO_License"

        /**
         * Log tag for messages related to Media3.
         */
        const val Media3 = "THEO_Media3"

        /**
         * Log tag for messages related to AWS MediaTailor.
         */
        const val MediaTailor = "THEO_MediaTailor"

        /**
         * Log tag for messages related to Millicast.
         */
        const val Millicast = "THEO_Millicast"

        /**
         * Log tag for messages related to Picture-in-Picture.
         */
        const val PictureInPicture = "THEO_PictureInPicture"

        /**
         * Log tag for messages related to THEOads.
         */
        const val THEOAds = "THEO_THEOAds"

        /**
         * Log tag for messages related to THEOlive.
         */
        const val TheoLive = "THEO_Live"
    }

    /**
     * Every method has an empty default body, so an implementation overrides only the calls it
     * cares about and silently drops the rest.
     */
    interface Listener {
        /**
         * logLevel arrives as a raw Int; this interface sets no range for it.
         */
        fun log(logLevel: Int, tag: String, message: String) {}
        fun logVerbose(tag: String, message: String) {}
        fun logDebug(tag: String, message: String) {}
        fun logInfo(tag: String, message: String) {}
        fun logWarning(tag: String, message: String) {}
        fun logError(tag: String, message: String) {}
    }

    fun removeListener(listener: Listener)
    fun addListener(listener: Listener)
    fun enableAllTags()
    fun disableAllTags()
    /**
     * Pass the tag strings from the companion object, e.g. enableTags(Logger.Cache, Logger.HTTP).
     */
    fun enableTags(vararg tags: String)
    fun disableTags(vararg tags: String)
}
