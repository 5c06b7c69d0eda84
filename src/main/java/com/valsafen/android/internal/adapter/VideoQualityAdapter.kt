/*
 * Builds a VideoTrackImpl from one Media3 video track group and sets the player's video override
 * from it. At construction, each format that is not trick-play becomes a VideoQualityImpl, in
 * format order. refreshEnabled uses the same order to pair qualities with formats again.
 * applySelection either installs an override on this group with the target indices or, when
 * disabled and the current override belongs to this group, removes it. Both paths raise the
 * pending mutation count first and call PendingMutationTracker afterwards.
 */
package com.valsafen.android.internal.adapter

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.abr.PendingMutationTracker
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.internal.datasource2.getFormats
import com.valsafen.android.internal.player.track.mediatrack.VideoTrackImpl
import com.valsafen.android.internal.quality3.VideoQualityImpl
import com.valsafen.android.internal.uid.UidGenerator

internal class VideoQualityAdapter(
    player: Media3ContentPlayer,
    trackGroup: Tracks.Group,
) : QualityTrackAdapter<VideoQuality>(player, trackGroup) {
    override val track: VideoTrackImpl
    
    init {
        val formats = getSelectableFormats()
        // first() throws if every format is trick-play, so the group must contain at least one
        // selectable format.
        val groupFormat = formats.first()
        val qualities = formats.map { format ->
            VideoQualityImpl(
                format.id ?: "",
                QualityIdGenerator.nextQualityId(),
                format.label,
                format.bitrate.toLong(),
                format.codecs,
                format.width,
                format.height,
                format.frameRate.toDouble(),
                0.0
            )
        }
        val mumf: String
        // The role flags of the first selectable format decide the kind: "main" when
        // ROLE_FLAG_MAIN is set, otherwise "alternative".
        if ((groupFormat.roleFlags and C.ROLE_FLAG_MAIN) != 0) {
            mumf = "main"
        } else {
            mumf = "alternative"
        }
        val vtracks = VideoTrackImpl(
            groupFormat.id,
            UidGenerator.nextTrackUid(),
            groupFormat.label,
            groupFormat.language,
            mumf,
            qualities,
            adapter = this
        )
        track = vtracks
    }
    
    override fun applySelection() {
        if (isEnabled()) {
            try {
                // The counter goes up before the player properties change, and
                // PendingMutationTracker.update with -1 sits in finally so it runs even if an
                // assignment throws.
                player.pendingTrackSelectionMutations++
                player.videoEnabled = true
                player.videoSelectionOverride = TrackSelectionOverride(this.mediaTrackGroup, this.getTargetQualityIndices())
            } finally {
                PendingMutationTracker.update(player, -1, player)
            }
        } else if (matchesOverride(player.videoSelectionOverride)) {
            try {
                player.pendingTrackSelectionMutations++
                player.videoEnabled = false
                player.videoSelectionOverride = null
            } finally {
                PendingMutationTracker.update(player, -1, player)
            }
        }
    }
    
    override fun refreshEnabled() {
        super.refreshEnabled()
        
        val formats: List<Format> = getSelectableFormats()
        
        // Relies on the formats keeping the count and order they had at construction; formats[i]
        // throws if the list has become shorter.
        track.qualities.forEachIndexed { i, quality ->
            val format = formats[i]
            val videoQuality = quality as VideoQualityImpl
            
            videoQuality.update(
                format.id ?: videoQuality.id,
                format.label,
                format.bitrate.toLong(),
                format.codecs,
                format.width,
                format.height,
                format.frameRate.toDouble(),
            )
        }
    }
    
    // trick-play formats are not selectable qualities
    fun getSelectableFormats(): List<Format> {
        return this.mediaTrackGroup.getFormats().filter { (it.roleFlags and C.ROLE_FLAG_TRICK_PLAY) == 0 }
    }
}
