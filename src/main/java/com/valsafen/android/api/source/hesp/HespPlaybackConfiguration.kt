package com.valsafen.android.api.source.hesp

import java.util.HashMap

/**
 * Configuration options for HESP playback.
 */
data class HespPlaybackConfiguration(
    /**
     * Custom configuration properties, keyed by property name.
     */
    val customConfiguration: Map<String, Any?>? = null
) {
    class Builder {
        /**
         * Null values are allowed, and a repeated key replaces the earlier value.
         */
        private val customConfiguration: MutableMap<String, Any?> = HashMap()

        /**
         * Adds a custom configuration property.
         *
         * @param key The key/name of the property.
         * @param value Value of the property.
         */
        fun addCustomConfigurationProperty(key: String, value: Any?): Builder {
            customConfiguration[key] = value
            return this
        }

        fun build(): HespPlaybackConfiguration {
            // The built configuration shares this map, so later additions appear in it too. With
            // no additions the map is empty rather than null.
            return HespPlaybackConfiguration(customConfiguration)
        }
    }
}
