/*
 * Keeps the subtitle view in step with the player's text tracks. It listens for cue enter, exit
 * and removal, for track mode changes, and for tracks being added to or removed from the list.
 * Entered cues on SHOWING tracks are decoded into CueContent and stored by cue uid. Each change to
 * that map redraws the view with all stored cues flattened together. The listener objects are held
 * in fields so that removeListeners and destroy can detach the same instances.
 */
package com.valsafen.android.internal.subtitle2

import android.text.Html
import android.util.Log
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.texttrack.ChangeEvent
import com.valsafen.android.api.event.track.texttrack.EnterCueEvent
import com.valsafen.android.api.event.track.texttrack.ExitCueEvent
import com.valsafen.android.api.event.track.texttrack.RemoveCueEvent
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.event.track.texttrack.list.AddTrackEvent
import com.valsafen.android.api.event.track.texttrack.list.RemoveTrackEvent
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.internal.contentplayer.PlayerImpl
import com.valsafen.android.internal.cue.StyledTextCueImpl
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.subtitles.CueContent
import com.valsafen.android.internal.decoding.CueDecodeException
import com.valsafen.android.internal.cea608.Cea608Decoder
import com.valsafen.android.internal.ttml.TtmlDecoder
import com.valsafen.android.internal.subtitleview.SubtitleView
import org.json.JSONException

class SubtitleController(
    private val subtitleView: SubtitleView,
    private val player: PlayerImpl
) {
    /**
     * Maps each cue uid to its decoded contents. The order passed to the view follows HashMap
     * iteration, not insertion or start time.
     */
    private val nativeCuesMap: HashMap<Long, List<CueContent>> = hashMapOf()
    /**
     * Both decoders are created on first use and then reused for later cues.
     */
    val ttmlDecoder: TtmlDecoder by lazy { TtmlDecoder() }
    val ceaX08Decoder: Cea608Decoder by lazy { Cea608Decoder() }

    private val onRemoveCue = EventListener<RemoveCueEvent>{ this.handleRemoveCue(it) }
    private val onChange = EventListener<ChangeEvent>{ this.handleChange(it) }
    private val onEnterCue = EventListener<EnterCueEvent>{ this.handleEnterCue(it) }
    private val onExitCue = EventListener<ExitCueEvent>{ this.handleExitCue(it) }
    private val onAddTrack = EventListener<AddTrackEvent>{ this.handleAddTrack(it) }
    private val onRemoveTrack = EventListener<RemoveTrackEvent>{ this.handleRemoveTrack(it) }

    /**
     * Listeners are attached to tracks already in the list, and the ADDTRACK listener covers
     * tracks added later.
     */
    init {
        player.textTracks.forEach { addListeners(it) }
        player.textTracks.addEventListener(TextTrackListEventTypes.ADDTRACK, onAddTrack)
        player.textTracks.addEventListener(TextTrackListEventTypes.REMOVETRACK, onRemoveTrack)
    }

    /**
     * Cues without a track, on tracks that are not SHOWING, or of a non-visible kind are dropped
     * without a redraw. A cue that decodes to nothing is not stored, but the view is still
     * refreshed.
     */
    fun addCue(cue: TextTrackCue) {
        val cueId = cue.uid
        val track = cue.track
        if (track == null) {
            Log.e("SubtitleViewController", "Could not find text track for cue $cueId")
            return
        }
        if (track.mode != TextTrackMode.SHOWING) {
            return // subtitles disabled
        }
        if (!isVisibleTextTrackKind(track.kind)) {
            return // non visible track
        }
        val decodedCues = decodeCues(cue, track.type)
        if (decodedCues.isNotEmpty()) {
            nativeCuesMap[cueId] = decodedCues
        }
        updateSubtitles()
    }

    /**
     * Redraws only when the uid was stored, so exit events for cues that addCue skipped change
     * nothing.
     */
    fun removeCue(cue: TextTrackCue) {
        if (nativeCuesMap.remove(cue.uid) != null) {
            updateSubtitles()
        }
    }

    fun removeListeners(track: TextTrack) {
        track.removeEventListener(TextTrackEventTypes.ENTERCUE, onEnterCue)
        track.removeEventListener(TextTrackEventTypes.EXITCUE, onExitCue)
        track.removeEventListener(TextTrackEventTypes.CHANGE, onChange)
        track.removeEventListener(TextTrackEventTypes.REMOVECUE, onRemoveCue)
    }

    fun addListeners(track: TextTrack) {
        track.addEventListener(TextTrackEventTypes.ENTERCUE, onEnterCue)
        track.addEventListener(TextTrackEventTypes.EXITCUE, onExitCue)
        track.addEventListener(TextTrackEventTypes.CHANGE, onChange)
        track.addEventListener(TextTrackEventTypes.REMOVECUE, onRemoveCue)
    }

    fun removeTrackCues(track: TextTrackImpl): Unit = removeCues(track.cues.asList())

    /**
     * Styled cues already carry their CueContent. Other cues read the "content" field of their
     * JSON content. TTML is decoded as bytes, with cues taken at time 0, and CEA608 content goes
     * whole to the decoder. Any other type is parsed as HTML after each newline becomes <br/>, so
     * "a\nb" shows as two lines rather than "a b". Null content, JSON errors and decode failures
     * all give an empty list.
     */
    fun decodeCues(cue: TextTrackCue, type: TextTrackType): List<CueContent> {
        if (cue is StyledTextCueImpl) {
            return listOf(cue.cue)
        }
        try {
            cue.content?.let { content ->
                when (type) {
                    TextTrackType.TTML -> content.get("content").toString()
                        .toByteArray()
                        .let { ttmlDecoder.decode(it, it.size, true) }
                        .getCues(0L)

                    TextTrackType.CEA608 -> ceaX08Decoder.decode(content)

                    TextTrackType.WEBVTT -> listOf(
                        CueContent(
                            Html.fromHtml(
                                content.get("content").toString().replace("\n", "<br/>")
                            )
                        )
                    )

                    else -> listOf(
                        CueContent(
                            Html.fromHtml(
                                content.get("content").toString().replace("\n", "<br/>")
                            )
                        )
                    )
                }
            }?.let {
                return it
            }
        } catch (e: JSONException) {
        } catch (e: CueDecodeException) { }
        return emptyList()
    }

    private fun handleAddTrack(event: AddTrackEvent) {
        // This cast is unchecked, so a track of another type throws ClassCastException here.
        val track = event.track as TextTrack
        addListeners(track)
    }

    private fun handleChange(event: ChangeEvent) {
        // Tracks that are not TextTrackImpl are ignored.
        val track = event.track as? TextTrackImpl ?: return
        // Any mode other than SHOWING clears the track's cues here.
        if (track.mode != TextTrackMode.SHOWING) {
            removeCues(track.cues.asList())
        }
    }

    private fun handleEnterCue(event: EnterCueEvent) {
        addCue(event.cue)
    }

    private fun handleExitCue(event: ExitCueEvent) {
        removeCue(event.cue)
    }

    private fun handleRemoveCue(event: RemoveCueEvent) {
        removeCue(event.cue)
    }

    private fun handleRemoveTrack(event: RemoveTrackEvent) {
        // Listeners are detached before the track's cues are dropped. The view is redrawn only if
        // one of those cues was stored.
        val track = event.track as? TextTrackImpl ?: return
        removeListeners(track)
        removeTrackCues(track)
    }

    fun removeCues(cues: List<TextTrackCue>) {
        var removed = false
        // map calls remove for every cue before the results are combined, so none are skipped. For
        // example, three cues with one stored give removed = true and a single redraw.
        cues.map { nativeCuesMap.remove(it.uid) }.forEach { item -> removed = removed or (item != null) }
        if (removed) {
            updateSubtitles()
        }
    }

    /**
     * Sends the full current set each time, so the view's cues are replaced rather than patched.
     */
    fun updateSubtitles() {
        subtitleView.setCues(nativeCuesMap.values.flatten())
    }

    /**
     * Clears the map without a redraw, so cues already on the view stay there until it is next
     * set.
     */
    fun destroy() {
        player.textTracks.forEach { removeListeners(it) }
        nativeCuesMap.clear()
        player.textTracks.removeEventListener(TextTrackListEventTypes.ADDTRACK, onAddTrack)
        player.textTracks.removeEventListener(TextTrackListEventTypes.REMOVETRACK, onRemoveTrack)
    }
}
