/*
 * Guesses a SourceType from a media URL by finding a known extension in it, and tells progressive
 * file types from the rest; the extension map feeds both the regex and the lookup of the matched
 * text.
 */
package com.valsafen.android.internal.flow

import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import kotlin.text.Regex
import kotlin.text.RegexOption

internal object SourceTypeDetector {
    private val knownSourceTypes = mapOf(
        "mpd" to SourceType.DASH,
        "m3u8" to SourceType.HLS,
        "mp4" to SourceType.MP4,
        "aac" to SourceType.AAC,
        "mkv" to SourceType.MKV,
        "mp3" to SourceType.MP3,
        "wav" to SourceType.WAV,
    )

    val knownSourceTypeRegex by lazy {
        Regex(
            "\\b(?:${knownSourceTypes.keys.joinToString("|")})\\b",
            RegexOption.IGNORE_CASE
        )
    }

    // Falls back to DASH when the URL contains no known extension.
    fun guessSourceTypeFromUrl(url: String): SourceType {
        return knownSourceTypeRegex.find(url)?.value?.lowercase()?.let { knownSourceTypes[it] } ?: SourceType.DASH
    }

    fun isProgressiveSource(source: TypedSource?): Boolean {
        return isProgressiveSourceType(source?.type)
    }

    fun isProgressiveSourceType(sourceType: SourceType?): Boolean {
        // Null counts as not progressive; with no else branch, the when must list every SourceType
        // value in one arm to compile.
        return if (sourceType == null) {
            false
        } else when (sourceType) {
            SourceType.MP4, SourceType.MKV, SourceType.MP3, SourceType.AAC, SourceType.WAV -> true
            SourceType.DASH, SourceType.HLS, SourceType.HLSX, SourceType.HESP, SourceType.THEOLIVE, SourceType.MILLICAST -> false
        }
    }
}
