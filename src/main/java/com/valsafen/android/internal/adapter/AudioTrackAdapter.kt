/*
 * Links one Media3 audio track group to the player's audio track model. The track and one quality
 * per format are built once from the group's formats. refreshEnabled rewrites those qualities in
 * place, and applySelection pushes the enabled state back to the player. Every player write sits
 * between a pending-mutation increment and a PendingMutationTracker.update call.
 */
package com.valsafen.android.internal.adapter

import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.abr.PendingMutationTracker
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.internal.datasource2.getFormats
import com.valsafen.android.internal.player.track.mediatrack.AudioTrackImpl
import com.valsafen.android.internal.quality3.AudioQualityImpl
import com.valsafen.android.internal.uid.UidGenerator

internal class AudioTrackAdapter(
    player: Media3ContentPlayer,
    trackGroup: Tracks.Group
) : QualityTrackAdapter<AudioQuality>(
    player,
    trackGroup
) {

    override fun applySelection() {
        if (isEnabled()) {
            with(player) {
                try {
                    // The counter is raised before the writes, and PendingMutationTracker.update
                    // sits in finally, so it still runs if a setter throws.
                    pendingTrackSelectionMutations++
                    audioEnabled = true
                    audioSelectionOverride = TrackSelectionOverride(mediaTrackGroup, getTargetQualityIndices())
                } finally {
                    PendingMutationTracker.update(this, -1, this)
                }
            }
        } else if (matchesOverride(player.audioSelectionOverride)) {
            // The override is cleared only when matchesOverride accepts the player's current one,
            // so disabling this track leaves an override made for another group alone.
            with(player) {
                try {
                    pendingTrackSelectionMutations++
                    audioEnabled = false
                    audioSelectionOverride = null
                } finally {
                    PendingMutationTracker.update(this, -1, this)
                }
            }
        }
    }

    override fun refreshEnabled() {
        super.refreshEnabled()
        // Qualities are matched to formats by position, so the list must keep the group's order
        // and size, because getFormat throws past the group's length. A format without an id keeps
        // the quality's current id.
        track.qualities.forEachIndexed { index, quality ->
            val mediaFormat = mediaTrackGroup.getFormat(index)
            (quality as AudioQualityImpl).update(
                // TODO create a static id
                mediaFormat.id ?: (quality as AudioQualityImpl).id,
                mediaFormat.label,
                mediaFormat.bitrate.toLong(),
                mediaFormat.codecs,
                mediaFormat.sampleRate.toLong(),
                mediaFormat.sampleRate.toLong()
            )
        }
    }

    /**
     * Kind is "main" when the ROLE_FLAG_MAIN bit is set. For example, MAIN|DUB gives "main" and 0
     * gives "alternative". Each quality gets a fresh generated id, and gets an empty string where
     * the format has no id.
     */
    override val track: AudioTrackImpl = run {
        val mediaFormat = mediaTrackGroup.getFormat(0)
        AudioTrackImpl(
            id = mediaFormat.id,
            uid = UidGenerator.nextTrackUid(),
            label = mediaFormat.label,
            language = mediaFormat.language,
            kind = if (mediaFormat.roleFlags and C.ROLE_FLAG_MAIN != 0) "main" else "alternative",
            qualities = mediaTrackGroup.getFormats()
                .map { mediaFormat ->
                    AudioQualityImpl(
                        // TODO create a static id
                        mediaFormat.id ?: "",
                        QualityIdGenerator.nextQualityId(),
                        mediaFormat.label,
                        mediaFormat.bitrate.toLong(),
                        mediaFormat.codecs,
                        mediaFormat.sampleRate.toLong(),
                        mediaFormat.sampleRate.toLong(),
                    )
                },
            adapter = this
        )
    }

}
