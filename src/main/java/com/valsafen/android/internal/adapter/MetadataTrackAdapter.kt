/*
 * Keeps a metadata text track in step with the Media3 groups that carry it, holding one entry per
 * media track group. Player selection sets the mode: any selected group gives HIDDEN, and
 * otherwise a non-disabled mode drops to DISABLED. Setting the mode sends overrides that select
 * all of a group's tracks, or none when DISABLED. Subclasses turn each entry into cues in
 * onMetadata.
 */
package com.valsafen.android.internal.adapter

import androidx.media3.common.Metadata
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackMode.DISABLED
import com.valsafen.android.api.player.track.texttrack.TextTrackMode.HIDDEN
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.uid.UidGenerator
import kotlin.time.Duration
import kotlin.time.ExperimentalTime

@OptIn(ExperimentalTime::class)
internal abstract class MetadataTrackAdapter<TMetadata : Metadata.Entry>(
    private val player: Media3ContentPlayer,
    trackGroup: Tracks.Group,
    private val trackType: TextTrackType,
) : TextTrackImpl.Adapter {

    private val trackGroups = mutableListOf(trackGroup)
    val mediaTrackGroup: TrackGroup = trackGroup.mediaTrackGroup
    val track: TextTrackImpl =
        mediaTrackGroup.getFormat(0).run {
            TextTrackImpl(
                id = id,
                uid = UidGenerator.nextTrackUid(),
                label = label,
                language = language,
                kind = TextTrackKind.METADATA.type,
                inBandMetadataTrackDispatchType = "",
                readyState = TextTrackReadyState.NONE,
                type = trackType,
                adapter = this@MetadataTrackAdapter
            )
        }

    /**
     * Declared before init so that it already holds DISABLED when updateMode runs there, since
     * Kotlin runs initializers in source order.
     */
    private var _mode: TextTrackMode = DISABLED

    init {
        updateMode()
    }

    override var mode: TextTrackMode
        get() = _mode
        set(value) {
            // A repeated value neither resends selections nor fires change.
            if (_mode == value) return
            _mode = value
            updateMetadataTrackSelections()
            track.change()
        }

    fun updateTrackGroup(trackGroup: Tracks.Group) {
        // A group whose mediaTrackGroup is equal to a stored one replaces that entry instead of
        // adding a duplicate.
        val existingIndex = trackGroups.indexOfFirst { it.mediaTrackGroup == trackGroup.mediaTrackGroup }
        if (existingIndex < 0) {
            trackGroups.add(trackGroup)
        } else {
            trackGroups[existingIndex] = trackGroup
        }
        updateMode()
    }

    abstract fun onMetadata(entry: TMetadata, timestamp: Duration)

    fun updateMetadataTrackSelections() {
        player.updateMetadataTrackSelections(trackGroups.map {
            TrackSelectionOverride(
                it.mediaTrackGroup,
                if (_mode == DISABLED) emptyList<Int>() else (0 until it.mediaTrackGroup.length).toList()
            )
        })
    }

    /**
     * Copies the player's selection into the mode without sending overrides back, and fires change
     * only when the mode actually moves.
     */
    fun updateMode() {
        var nextMode = _mode

        if (trackGroups.any { it.isSelected }) {
            // A selected metadata track is hidden
            nextMode = HIDDEN;
        } else if (nextMode != DISABLED) {
            nextMode = DISABLED;
        }

        if (nextMode != _mode) {
            _mode = nextMode;
            track.change()
        }
    }
}
