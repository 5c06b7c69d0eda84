/*
 * Binds one Media3 text track group to a TextTrackImpl: it builds the track from the group's first
 * format, keeps the track's mode in step with the player's text selection, and turns incoming
 * CuesWithTiming into track cues. Setting mode from the API pushes a selection change to the
 * player, while a new group from the player pulls the mode back through updateMode. onCues first
 * closes open-ended cues at the batch start, then adds new cues or widens matching ones. Cues with
 * an infinite end wait in unfinishedCues until a later batch closes them, and removecue events
 * prune that set.
 */
package com.valsafen.android.internal.adapter

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.extractor.text.CuesWithTiming
import com.valsafen.android.api.event.track.texttrack.RemoveCueEvent
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.abr.PendingMutationTracker
import com.valsafen.android.internal.cue.BaseCue
import com.valsafen.android.internal.cue.StyledTextCueImpl
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.internal.datasource2.getEntries
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.subtitles.CueContent
import com.valsafen.android.internal.uid.UidGenerator
import kotlin.math.max
import kotlin.math.min
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class MediaTextTrackAdapter(
    private val player: Media3ContentPlayer,
    trackGroup: Tracks.Group,
) : TextTrackImpl.Adapter {
    /**
     * The player's selection wins here: a selected group forces SHOWING, but a deselected group
     * only demotes SHOWING, so a HIDDEN mode stays HIDDEN. A change event fires only if the mode
     * actually changed.
     */
    private fun updateMode() {
        val oldMode = _mode
        when {
            // sync mode to trackGroup if group is selected
            trackGroup.isSelected -> {
                _mode = TextTrackMode.SHOWING
            }
            // disable if group is unselected and mode is showing
            oldMode == TextTrackMode.SHOWING -> {
                _mode = TextTrackMode.DISABLED
            }
            // else: use mode that has been set previously
        }

        // send event on track
        if (_mode != oldMode) {
            track.change()
        }
    }

    /**
     * Starts DISABLED. The init block may raise it to SHOWING without touching the player's
     * selection.
     */
    private var _mode: TextTrackMode = TextTrackMode.DISABLED

    /**
     * Unlike updateMode, this drives the player first and then fires change. Writing the current
     * value returns early with no event.
     */
    override var mode: TextTrackMode
        get() = _mode
        set(newMode) {
            if (_mode == newMode) return
            _mode = newMode

            updateTextSelection()

            track.change()
        }

    /**
     * Both SHOWING and HIDDEN enable text and select track 0 of this group. Disabling touches the
     * player only if this group is the one selected, so another track's selection is left alone.
     * Each batch raises pendingTrackSelectionMutations and calls PendingMutationTracker.update
     * with -1 in finally, even if a setter throws.
     */
    private fun updateTextSelection() {
        if (_mode != TextTrackMode.DISABLED) {
            try {
                player.pendingTrackSelectionMutations = player.pendingTrackSelectionMutations + 1
                player.textEnabled = true
                player.textSelectionOverride = TrackSelectionOverride(mediaTrackGroup, 0)
            } finally {
                PendingMutationTracker.update(player, -1, player)
            }
        } else {
            val selectedTrackGroups = isTrackGroupSelected()
            if (selectedTrackGroups) {
                try {
                    player.pendingTrackSelectionMutations = player.pendingTrackSelectionMutations + 1
                    player.textEnabled = false
                    player.textSelectionOverride = null
                } finally {
                    PendingMutationTracker.update(player, -1, player)
                }
            }
        }
    }

    /**
     * The setter re-syncs mode, but mediaTrackGroup below keeps the group passed to the
     * constructor.
     */
    var trackGroup: Tracks.Group = trackGroup
        set(value) {
            field = value
            updateMode()
        }

    val mediaTrackGroup: TrackGroup = trackGroup.mediaTrackGroup

    /**
     * Only the group's first format feeds the track's label, type and kind.
     */
    val format: Format
        get() = mediaTrackGroup.getFormat(0)

    /**
     * An explicit override decides, and it is true only if it names this group. With no override,
     * the player's own selection of the group is used.
     */
    fun isTrackGroupSelected(): Boolean =
        player.textSelectionOverride?.let { it.mediaTrackGroup == mediaTrackGroup } ?: trackGroup.isSelected

    /**
     * Declaration order matters: this needs format above, and the init block calls track.change()
     * through updateMode, so it must come after this.
     */
    val track = run {
        val metadata = format.metadata?.getEntries()?.filterIsInstance<ExoTextTrackMetadata>()?.firstOrNull()
        val type = run {
            // The codecs string is split on spaces, so a VTT entry there gives WEBVTT even if
            // sampleMimeType differs. The branch order sets priority, and the Media3 cues mime
            // type is checked only on sampleMimeType, last.
            val mimeTypes = listOf(format.sampleMimeType) + (format.codecs?.split(' ') ?: emptyList())
            when {
                mimeTypes.contains(MimeTypes.TEXT_VTT) || mimeTypes.contains(MimeTypes.APPLICATION_MP4VTT) ->
                    TextTrackType.WEBVTT
                mimeTypes.contains(MimeTypes.APPLICATION_SUBRIP) -> TextTrackType.SRT
                mimeTypes.contains(MimeTypes.APPLICATION_CEA608) || mimeTypes.contains(MimeTypes.APPLICATION_CEA708) ||
                    mimeTypes.contains(MimeTypes.APPLICATION_MP4CEA608) -> TextTrackType.CEA608
                mimeTypes.contains(MimeTypes.APPLICATION_TTML) -> TextTrackType.TTML
                format.sampleMimeType == MimeTypes.APPLICATION_MEDIA3_CUES -> TextTrackType.WEBVTT
                else ->
                    TextTrackType.NONE
            }
        }
        TextTrackImpl(
            id = format.id,
            uid = UidGenerator.nextTrackUid(),
            label = format.label ?: format.language ?: when (type) {
                // Used only when there is no label or language: accessibilityChannel 2 gives
                // "CC2", and an unset channel gives "CC1".
                TextTrackType.CEA608 -> "CC${if (format.accessibilityChannel == Format.NO_VALUE) 1 else format.accessibilityChannel}"
                else -> null
            },
            language = format.language,
            kind = (metadata?.kind ?: when {
                (format.roleFlags and C.ROLE_FLAG_SUBTITLE) != 0 -> TextTrackKind.SUBTITLES
                (format.roleFlags and C.ROLE_FLAG_CAPTION) != 0 -> TextTrackKind.CAPTIONS
                (format.roleFlags and C.ROLE_FLAG_DESCRIBES_VIDEO) != 0 -> TextTrackKind.DESCRIPTIONS
                (format.roleFlags and C.ROLE_FLAG_TRICK_PLAY) != 0 -> TextTrackKind.METADATA
                (format.roleFlags and C.ROLE_FLAG_SUPPLEMENTARY) != 0 -> TextTrackKind.METADATA
                MimeTypes.isText(format.sampleMimeType) -> TextTrackKind.SUBTITLES
                else -> TextTrackKind.METADATA
            }).type,
            inBandMetadataTrackDispatchType = "",
            readyState = TextTrackReadyState.NONE,
            type = type,
            source = metadata?.source?.toString(),
            isForced = (format.selectionFlags and C.SELECTION_FLAG_FORCED) != 0,
            adapter = this,
        )
    }.apply {
        // Removing a cue from the track also drops it from unfinishedCues.
        addEventListener(TextTrackEventTypes.REMOVECUE) {
            onRemoveCue(it)
        }
    }

    init {
        updateMode()
    }

    fun onRemoveCue(evt: RemoveCueEvent) {
        // Cues that are not a BaseCue throw ClassCastException. While finishUnfinishedCues is
        // iterating the set, removals are queued.
        val cue = evt.cue as BaseCue
        if (isUpdatingUnfinishedCues) {
            // no concurrent modification here!
            unfinishedCuesToRemove.add(cue)
        } else {
            unfinishedCues.remove(cue)
        }
    }

    private val unfinishedCues: HashSet<BaseCue> = HashSet()
    private val unfinishedCuesToRemove: MutableSet<BaseCue> = mutableSetOf()
    private var isUpdatingUnfinishedCues = false

    /**
     * Re-entry fails the check. An open cue (infinite end) starting at or before the new start is
     * closed there and dropped: a cue from 10s with a new batch at 14s becomes 10–14s. An open cue
     * starting later stays. Cues with a finite end are simply dropped, and queued removals are
     * applied last.
     */
    fun finishUnfinishedCues(startTimeOfNewCue: Double) {
        check(!isUpdatingUnfinishedCues)
        isUpdatingUnfinishedCues = true
        unfinishedCues.removeAll { cue ->
            if (cue.endTime == Double.POSITIVE_INFINITY) {
                if (startTimeOfNewCue >= cue.startTime) {
                    cue.endTime = startTimeOfNewCue
                    true
                } else {
                    false
                }
            } else {
                true
            }
        }
        unfinishedCues.removeAll(unfinishedCuesToRemove)
        unfinishedCuesToRemove.clear()
        isUpdatingUnfinishedCues = false
    }

    fun addOrUpdateCue(startTime: Double, endTime: Double, content: CueContent) {
        // Cues with neither text nor a bitmap are ignored.
        if (!content.text.isNullOrEmpty() || content.bitmap != null) {
            // A matching cue is widened to the union of both ranges: 10–20s and 15–25s
            // become 10–25s. Only brand-new cues are added to the track.
            val cue = findOverlappingCue(startTime, endTime, content)?.apply {
                this.update(
                    min(this.startTime, startTime),
                    max(this.endTime, endTime),
                )
            } ?: StyledTextCueImpl(
                id = "",
                uid = UidGenerator.nextCueUid(),
                startTime = startTime,
                endTime = endTime,
                cue = content,
            ).also {
                track.addCue(it)
            }

            // Both new and widened cues can be open-ended, and the HashSet makes re-adding
            // harmless.
            if (cue.endTime == Double.POSITIVE_INFINITY) {
                unfinishedCues.add(cue)
            }
        }
    }

    fun findOverlappingCue(startTime: Double, endTime: Double, content: CueContent): BaseCue? {
        // The loop stops at the first cue starting after endTime, so later cues are never checked.
        // A match needs equal content and touching ranges, so same-text cues at 10–20s and 20–25s
        // merge.
        for (track in track.cues.asList()) {
            if (track !is StyledTextCueImpl) continue
            if (track.startTime > endTime) break
            if (startTime <= track.endTime && track.cue == content) {
                return track
            }
        }
        return null
    }

    fun onCues(
        cuesWithTiming: CuesWithTiming,
        startTime: Duration
    ) {
        // An unset duration leaves the cue open, at positive infinity seconds, until the next
        // batch closes it.
        val endTime = if (cuesWithTiming.durationUs != C.TIME_UNSET) {
            startTime + cuesWithTiming.durationUs.toDuration(DurationUnit.MICROSECONDS)
        } else {
            Duration.INFINITE
        }

        // Closing first lets a repeat merge: an open same-text cue from 10s, then a batch at 14s
        // lasting 3s, becomes 10–14s and is then widened to 10–17s.
        finishUnfinishedCues(startTime.toDouble(DurationUnit.SECONDS))

        cuesWithTiming.cues.forEach { cue ->
            addOrUpdateCue(
                startTime.toDouble(DurationUnit.SECONDS),
                endTime.toDouble(DurationUnit.SECONDS),
                content = CueConverter.convert(cue)
            )
        }

        // Any batch, even an empty one, marks the track LOADED, and readyState is never lowered.
        if (track.readyState < TextTrackReadyState.LOADED) {
            track.readyState = TextTrackReadyState.LOADED
        }
    }
}
