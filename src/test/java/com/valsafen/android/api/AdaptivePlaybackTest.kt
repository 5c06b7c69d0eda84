package com.valsafen.android.api

import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes
import androidx.media3.common.C
import com.valsafen.android.api.abr.AbrStrategyConfiguration
import com.valsafen.android.api.abr.AbrStrategyType
import com.valsafen.android.api.source.SourceAbrConfiguration
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.contentplayer.PlayerImpl
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** HLS and DASH sources with two video qualities and two audio renditions; switching audio, a target quality. */
@RunWith(RobolectricTestRunner::class)
class AdaptivePlaybackTest : PlayerTestBase() {

    private fun playListsTracks(manifest: String, type: SourceType) {
        val audioAdded = mutableListOf<String?>()
        player.audioTracks.addEventListener(AudioTrackListEventTypes.ADDTRACK) { audioAdded.add(it.track.language) }
        val videoAdded = mutableListOf<Int>()
        player.videoTracks.addEventListener(VideoTrackListEventTypes.ADDTRACK) { videoAdded.add(it.track.qualities.length()) }
        val playing = record(PlayerEventTypes.PLAYING)
        val errors = record(PlayerEventTypes.ERROR)
        player.isAutoplay = true
        player.source = source(web(manifest), type)
        assertTrue(settle { playing.isNotEmpty() || errors.isNotEmpty() })
        assertTrue(errors.map { it.errorObject }.toString(), errors.isEmpty())

        assertEquals(listOf("en", "fr"), audioAdded.sortedBy { it })
        assertEquals(listOf(2), videoAdded)
        val qualities = player.videoTracks.getItem(0).qualities
        assertEquals(listOf(48 to 64, 96 to 128), qualities.map { it.height to it.width }.sortedBy { it.first })
        player.pause()
        val english = player.audioTracks.first { it.language == "en" }
        val french = player.audioTracks.first { it.language == "fr" }
        assertTrue(english.isEnabled && !french.isEnabled)

        french.isEnabled = true
        assertTrue(settle { french.isEnabled && !english.isEnabled })
        // A target video quality reaches media3's track selection as an override of the video group.
        val video = player.videoTracks.getItem(0)
        video.setTargetQuality(qualities.first { it.height == 96 })
        val exoplayer = ((player as PlayerImpl).contentPlayer as Media3ContentPlayer).exoplayer
        val override = exoplayer.trackSelectionParameters.overrides.values.single { it.type == C.TRACK_TYPE_VIDEO }
        assertEquals(listOf(96), override.trackIndices.map { override.mediaTrackGroup.getFormat(it).height })
    }

    @Test
    fun hlsListsQualitiesAndAudioTracks() = playListsTracks("master.m3u8", SourceType.HLS)

    @Test
    fun dashListsQualitiesAndAudioTracks() = playListsTracks("manifest.mpd", SourceType.DASH)

    /** The first video segment that media3 loads for the DASH source, with the player's ABR strategy of [type]. */
    private fun firstVideoSegment(type: AbrStrategyType, abr: SourceAbrConfiguration?): String {
        player.abr.abrStrategy = AbrStrategyConfiguration.Builder().setType(type).build()
        player.isAutoplay = true
        player.source = SourceDescription.Builder(TypedSource.Builder(web("manifest.mpd")).type(SourceType.DASH).build()).abr(abr).build()
        val segment = Regex("/v._1.m4s")
        assertTrue(settle { server.requests.any { it.path.matches(segment) } })
        player.stop()
        settle(300) { false }
        return server.requests.first { it.path.matches(segment) }.path.also { server.requests.clear() }
    }

    @Test
    fun abrStrategyAndMaxBitrateReachTrackSelection() {
        // Both qualities fit the initial bandwidth estimate: quality starts with the highest, performance with the
        // lowest, on each new source.
        assertEquals("/v2_1.m4s", firstVideoSegment(AbrStrategyType.QUALITY, null))
        assertEquals("/v1_1.m4s", firstVideoSegment(AbrStrategyType.PERFORMANCE, null))
        // A source's max bitrate below the high quality's leaves only the low one, for that source alone.
        assertEquals("/v1_1.m4s", firstVideoSegment(AbrStrategyType.QUALITY, SourceAbrConfiguration(12000)))
        assertEquals("/v2_1.m4s", firstVideoSegment(AbrStrategyType.QUALITY, null))
    }
}
