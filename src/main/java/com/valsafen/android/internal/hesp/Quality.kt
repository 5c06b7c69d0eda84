/*
 * Builds media URLs for one quality of a track. It walks parent links up to the manifest, joins
 * the base paths, and then fills the track's initialization or continuation pattern with an id.
 */
package com.valsafen.android.internal.hesp

import android.net.Uri

import com.valsafen.android.internal.hesp3.ScaledValue

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

interface Quality {
    var parent: Track
    val baseUrl: String?
    val id: String
    val framesPerSecond: Double
    val segmentDuration: ScaledValue
    val activeSequenceNumber: Long

    /**
     * Appends the base paths of the manifest content, presentation, track and quality, in that
     * order, to the manifest URL. A null base is passed as an empty string.
     */
    private fun fullUrl(): Uri {
        val presentation = parent.parent
        val manifest = presentation.parent
        val fullUrl = manifest.manifestUrl.buildUpon()
            .appendEncodedPath(manifest.contentBaseUrl ?: "")
            .appendEncodedPath(presentation.baseUrl ?: "")
            .appendEncodedPath(parent.baseUrl ?: "")
            .appendEncodedPath(baseUrl ?: "")
            .build()
        return fullUrl
    }

    fun initializationUrl(mediaTime: Duration): Uri {
        val current = parent.parent.currentTime.toNumber().toDuration(DurationUnit.SECONDS)
        val offsetInSeconds = (mediaTime - current).toDouble(DurationUnit.SECONDS)
        // The time gap becomes a frame count. At 25 fps, a mediaTime 2 s ahead gives round(50.0) =
        // 50, so initId is activeSequenceNumber + 50. A negative gap lowers it.
        val segmentOffset = Math.round(framesPerSecond * offsetInSeconds)
        val initId = activeSequenceNumber + segmentOffset
        val initialization = parent.initializationPattern
            .replace("{initId}", "$initId")
        val initializationUrl = fullUrl().buildUpon()
            .appendEncodedPath(initialization)
            .build()
        return initializationUrl
    }

    fun continuationUrl(segmentId: Long): Uri {
        // Only "{segmentId}" is substituted.
        val continuation = parent.continuationPattern
            .replace("{segmentId}", "$segmentId")
        val continuationUrl = fullUrl().buildUpon()
            .appendEncodedPath(continuation)
            .build()
        return continuationUrl
    }
}
