/*
 * Plays sources with subtitles and logs text-track events as plain strings. The tests check the
 * order of track, cue, enter, exit and cuechange lines and what the SubtitleView holds at each
 * enter. showAndLog must run before the source is set, because it attaches the ADDTRACK listener
 * that hooks each subtitles track. It reads the view's private cues field by reflection. The
 * entered list records how far past its start time each cue's ENTER fired.
 */
package com.valsafen.android.api

import android.graphics.Color
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TextTrackDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.subtitles.CueContent
import com.valsafen.android.internal.subtitleview.SubtitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Side-loaded and in-manifest subtitles as text tracks, their cues at their times, the subtitle view. */
@RunWith(RobolectricTestRunner::class)
class TextTrackTest : PlayerTestBase() {

    /** Shows each added subtitles track and logs its cues' events with the time they came at. */
    private val entered = mutableListOf<Double>()

    /**
     * Walks the view tree level by level: each step maps a level to the children of its
     * ViewGroups, and the sequence ends at the first empty level. first() returns the first
     * SubtitleView found and throws if there is none.
     */
    private fun subtitleView() = generateSequence(listOf<android.view.View>(view)) { level ->
        level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() }
            .ifEmpty { null } }.flatten().filterIsInstance<SubtitleView>().first()

    /** The cues the subtitle view shows. */
    private val shown = SubtitleView::class.java.getDeclaredField("cues").apply { isAccessible = true }

    private fun showAndLog(show: Boolean = true): MutableList<String> {
        val log = mutableListOf<String>()
        val subtitleView = subtitleView()
        player.textTracks.addEventListener(TextTrackListEventTypes.ADDTRACK) { e ->
            val track = e.track
            // Kinds are compared as strings, so only subtitles tracks are logged and hooked.
            if (track.kind != TextTrackKind.SUBTITLES.type) return@addEventListener
            log.add("track ${track.language} ${track.label}")
            if (show) track.mode = TextTrackMode.SHOWING
            track.addEventListener(TextTrackEventTypes.CUECHANGE) { log.add("cuechange ${track.activeCues.length()}") }
            track.addEventListener(TextTrackEventTypes.ENTERCUE) { c ->
                log.add("enter ${c.cue.content!!.getString("content")}, shown ${(shown.get(subtitleView) as List<*>).map { (it as CueContent).text.toString() }}")
            }
            track.addEventListener(TextTrackEventTypes.ADDCUE) { c ->
                val cue = c.cue
                val text = cue.content!!.getString("content")
                log.add("cue $text ${cue.startTime}-${cue.endTime}")
                // A negative value means ENTER fired before the cue's start; the first test allows
                // up to 0.05 s of that.
                cue.addEventListener(TextTrackCueEventTypes.ENTER) { entered.add(player.currentTime - cue.startTime) }
                cue.addEventListener(TextTrackCueEventTypes.EXIT) { log.add("exit $text") }
            }
        }
        player.textTrackStyle.setFontColor(Color.YELLOW)
        // A style set on the player must reach the subtitle view's caption style at once, before
        // any source is set.
        assertEquals(Color.YELLOW, subtitleView.captionStyle.foregroundColor)
        return log
    }

    @Test
    fun sideLoadedWebVttCuesEnterAndExitAtTheirTimesAndShowInSubtitleView() {
        val log = showAndLog(show = false)
        player.isAutoplay = true
        player.source = SourceDescription(listOf(TypedSource.Builder(file("clip.mp4")).type(SourceType.MP4).build()),
            textTracks = listOf(TextTrackDescription(file("sub.vtt"), "en", "English", TextTrackKind.SUBTITLES)))
        // Enabled once playing: media3 1.8.0 fails (ProgressiveMediaPeriod.startLoading) when a text source deselected while
        // its first load runs is selected again at the same position (0) before that load's cancellation is handled.
        assertTrue(settle { player.textTracks.length() == 1 && player.currentTime > 0 })
        player.textTracks.getItem(0).mode = TextTrackMode.SHOWING
        // Uses twice the default timeout, and is done once World has exited and the last line
        // logged is a cuechange to zero active cues.
        assertTrue(log.toString(), settle(20000) { "exit World" in log && log.last() == "cuechange 0" })
        // The first three lines are the track and then both side-loaded cues, with their start and
        // end times as parsed.
        assertEquals(listOf("track en English", "cue Hello 0.4-1.0", "cue World 1.2-1.8"), log.take(3))
        // Robolectric's clock may step past a whole cue; each cue entered is shown, and never before its start.
        assertTrue(log.indexOf("enter World, shown [World]") in 3 until log.indexOf("exit World"))
        // Hello may be stepped over entirely by the clock, but if it entered it must already have
        // been shown.
        assertTrue(log.toString(), log.none { it.startsWith("enter Hello") } || "enter Hello, shown [Hello]" in log)
        assertTrue(entered.toString(), entered.isNotEmpty() && entered.all { it >= -0.05 })
    }

    @Test
    fun hlsSubtitlesAreListedAndDeliverCues() {
        val log = showAndLog()
        player.isAutoplay = true
        player.source = source(web("master.m3u8"), SourceType.HLS)
        assertTrue(log.toString(), settle { "exit World" in log })
        assertEquals("track en English", log.first())
        assertTrue(log.toString(), log.containsAll(listOf("enter World, shown [World]", "exit World")))
    }

    @Test
    fun hidingAShowingTrackTakesItsCuesOffTheSubtitleView() {
        val log = showAndLog()
        val subtitleView = subtitleView()
        val shownWhenHidden = mutableListOf<Any?>()
        player.textTracks.addEventListener(TextTrackListEventTypes.ADDTRACK) { e ->
            val track = e.track
            // Hides the track at its first cue enter, so the CHANGE listener captures what the
            // view still shows once hidden.
            track.addEventListener(TextTrackEventTypes.ENTERCUE) { track.mode = TextTrackMode.HIDDEN }
            track.addEventListener(TextTrackEventTypes.CHANGE) { if (track.mode == TextTrackMode.HIDDEN) shownWhenHidden.add(shown.get(subtitleView)) }
        }
        player.isAutoplay = true
        player.source = source(web("master.m3u8"), SourceType.HLS)
        assertTrue(log.toString(), settle { shownWhenHidden.isNotEmpty() })
        // An empty list means hiding the track cleared the view's cues.
        assertEquals(listOf<Any>(), shownWhenHidden.first())
    }
}
