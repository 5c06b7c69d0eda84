/*
 * Sets a local file that does not exist, then an HLS web source whose manifest is corrupt, and
 * expects exactly one ERROR for each, in that order. A valid local MP4 must then reach PLAYING
 * without raising a third error.
 */
package com.valsafen.android.api

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A missing file and a corrupt manifest end in the error event; the player plays the next source. */
@RunWith(RobolectricTestRunner::class)
class PlaybackErrorTest : PlayerTestBase() {

    @Test
    fun missingFileAndCorruptManifestEndInErrorsAndPlayerStaysUsable() {
        val errors = record(PlayerEventTypes.ERROR)
        val playing = record(PlayerEventTypes.PLAYING)
        player.isAutoplay = true
        player.source = source(file("missing.mp4"), SourceType.MP4)
        assertTrue(settle { errors.isNotEmpty() })
        player.source = source(web("corrupt.m3u8"), SourceType.HLS)
        assertTrue(settle { errors.size > 1 })
        // The missing local file is reported as NETWORK_ERROR and the corrupt manifest as
        // MANIFEST_PARSE_ERROR. The list order follows the order in which the sources were set.
        assertEquals(listOf(ErrorCode.NETWORK_ERROR, ErrorCode.MANIFEST_PARSE_ERROR), errors.map { it.errorObject.code })

        player.source = source(file("clip.mp4"), SourceType.MP4)
        assertTrue(settle { playing.isNotEmpty() })
        assertEquals(2, errors.size)
    }
}
