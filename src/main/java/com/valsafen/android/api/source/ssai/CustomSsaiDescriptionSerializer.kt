package com.valsafen.android.api.source.ssai

/**
 * Reads and writes the JSON of one custom SSAI integration's descriptions.
 */
interface CustomSsaiDescriptionSerializer {
    fun fromJson(json: String): CustomSsaiDescription
    fun toJson(value: CustomSsaiDescription): String
}
