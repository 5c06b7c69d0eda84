/*
 * Covers two paths through PlayerImpl. In the first, a local MP4 on the default pipeline is played
 * to ENDED, with a pause, a seek and volume and mute changes along the way. In the second, the
 * LEGACY pipeline sets its source asynchronously while calls are made before it lands. Each test
 * records every event name with addAllEventListener and typed events with record, and calls settle
 * between steps because events arrive only as the main looper runs. The assertions then check
 * event order, the played, buffered and seekable ranges, and the final state.
 */
package com.valsafen.android.api

import android.graphics.SurfaceTexture
import android.view.Surface
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.PlaybackPipeline
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.contentplayer.PlayerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** A local MP4 played, paused, seeked and ended through the player as an app calls it. */
@RunWith(RobolectricTestRunner::class)
class ProgressivePlaybackTest : PlayerTestBase() {

    @Test
    fun localMp4PlaysPausesSeeksAndEnds() {
        val names = mutableListOf<String>()
        (player as PlayerImpl).addAllEventListener { names.add(it.type.name) }
        val times = record(PlayerEventTypes.TIMEUPDATE)
        val durations = record(PlayerEventTypes.DURATIONCHANGE)
        val paused = record(PlayerEventTypes.PAUSE)
        val seeked = record(PlayerEventTypes.SEEKED)
        val volumes = record(PlayerEventTypes.VOLUMECHANGE)
        val ended = record(PlayerEventTypes.ENDED)
        val destroyed = record(PlayerEventTypes.DESTROY)
        // The ended checks expect videoWidth and videoHeight to report this surface's 64 by 48
        // size.
        player.setCustomSurface(Surface(SurfaceTexture(0)), 64, 48)

        player.source = source(file("clip.mp4"), SourceType.MP4)
        player.play()
        // Waiting past 0.5 s leaves a played range of nonzero length to check after the pause.
        assertTrue(settle { times.any { it.currentTime > 0.5 } })
        player.pause()
        assertTrue(settle { paused.isNotEmpty() })
        assertTrue(player.isPaused)
        val at = player.currentTime
        assertTrue(names.toString(), names.containsAll(listOf("play", "playing", "loadedmetadata")))
        // zipWithNext pairs consecutive times, e.g. [0.1, 0.3, 0.3] gives (0.1, 0.3) and (0.3,
        // 0.3), both non-decreasing. Any step backwards fails the test.
        assertTrue(times.map { it.currentTime }.zipWithNext().all { (a, b) -> b >= a })
        assertEquals(2.0, durations.last().duration, 0.05)
        assertEquals(2.0, player.duration, 0.05)
        assertEquals(0.0, player.played.getStart(0), 0.05)
        // A single played range runs from 0 to the pause position, since no seek has happened yet.
        assertEquals(at, player.played.getEnd(0), 0.05)
        assertTrue(player.buffered.getEnd(0) >= at)
        assertEquals(2.0, player.seekable.getEnd(0), 0.05)

        player.currentTime = 1.5
        assertTrue(settle { seeked.isNotEmpty() })
        // indexOf gives -1 for a missing name, so this range check also requires that seeking is
        // present and comes before seeked.
        assertTrue(names.indexOf("seeking") in 0 until names.indexOf("seeked"))
        player.volume = 0.5
        player.isMuted = true
        // Muting leaves the stored volume as it was: it stays 0.5 while isMuted is true.
        assertEquals(0.5, player.volume, 0.0)
        assertTrue(player.isMuted)
        assertTrue(settle { volumes.size >= 2 })

        player.play()
        assertTrue(settle { ended.isNotEmpty() })
        assertTrue(player.isEnded)
        assertEquals(player.duration, player.currentTime, 0.1)
        assertEquals(64, player.videoWidth)
        assertEquals(48, player.videoHeight)
        assertTrue(player.readyState >= ReadyState.HAVE_FUTURE_DATA)

        player.stop()
        // The result is ignored here, so a timeout is reported by the assertNull below.
        settle { player.source == null }
        assertNull(player.source)
        (player as PlayerImpl).destroy()
        assertTrue(settle { destroyed.isNotEmpty() })
        assertFalse(names.contains("error"))
    }

    @Test
    fun callsWhileTheSourceIsBeingSetAreQueuedUntilItIsSet() {
        // The legacy pipeline (the device's MediaPlayer) sets its source after a look-up in the SDK's storage.
        val src = file("clip.mp4")
        // Robolectric's ShadowMediaPlayer only prepares a data source it has media info for. This
        // registers a duration of 2000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), ShadowMediaPlayer.MediaInfo(2000, 0))
        val legacy = SourceDescription.Builder(
            TypedSource.Builder(src).type(SourceType.MP4).playbackPipeline(PlaybackPipeline.LEGACY).build()).build()
        val names = mutableListOf<String>()
        (player as PlayerImpl).addAllEventListener { names.add(it.type.name) }

        // A play before any source is dropped by setting the source; of play and pause while it is set, the last runs.
        player.play()
        player.source = legacy
        assertNull(player.source)
        player.currentTime = 1.5
        player.play()
        player.pause()
        assertTrue(names.toString(), names.none { it == "play" || it == "pause" || it == "seeking" })
        assertTrue(settle { player.source != null })
        // Of the calls made while the source was pending, only the seek and the last of play and
        // pause took effect, in that order.
        assertEquals(listOf("seeking", "pause"), names.filter { it == "play" || it == "pause" || it == "seeking" })

        val playing = record(PlayerEventTypes.PLAYING)
        player.source = legacy
        player.play()
        assertTrue(settle { playing.isNotEmpty() })
        assertFalse(player.isPaused)
    }
}
