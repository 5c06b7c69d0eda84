/*
 * Classifies downloaded subtitle text by its leading signature. Text that starts with WEBVTT,
 * after line endings, NULs and byte-order marks are normalised, is WebVTT; anything else goes
 * through the TTML check and otherwise falls back to SRT.
 */
@file:JvmName("WebVttUtils")

package com.valsafen.android.internal.sideload

import com.valsafen.android.api.player.track.texttrack.TextTrackType

/**
 * Length of the bare WEBVTT signature; shorter strings are rejected before any prefix check.
 */
const val MINIMUM_WEBVTT_MANIFEST_LENGTH = 6

/**
 * Because startsWith is used, the bare "WEBVTT" entry already matches whatever the other three
 * match.
 */
val VALID_WEBVTT_FILE_SIGNATURES = arrayOf(
    "WEBVTT",
    "WEBVTT ",
    "WEBVTT\t",
    "WEBVTT\n",
)

fun getTextTrackTypeFromString(data: String): TextTrackType {
    if (isWebVttValid(data)) {
        return TextTrackType.WEBVTT
    }

    if (isTtmlValid(data)) {
        return TextTrackType.TTML
    }

    return TextTrackType.SRT
}

fun isWebVttValid(dirtyManifestString: String): Boolean {
    val cleanString = cleanWebVttManifestString(dirtyManifestString)
    return isWebVttManifestStringValid(cleanString)
}

/**
 * \r\n is replaced before lone \r, so a Windows line ending becomes one newline rather than two.
 * NULs become spaces and the U+FEFF byte-order mark is dropped.
 */
fun cleanWebVttManifestString(dirtyManifestString: String)
        = dirtyManifestString
    .replace("\u0000", " ")
    .replace("\r\n", "\n")
    .replace("\uFEFF", "")
    .replace("\r", "\n")


fun isWebVttManifestStringValid(manifestString: String): Boolean {
    if (manifestString.length < MINIMUM_WEBVTT_MANIFEST_LENGTH) return false

    return VALID_WEBVTT_FILE_SIGNATURES.any { manifestString.startsWith(it) }
}

fun isTtmlValid(xmlString: String): Boolean {
    return false
}
