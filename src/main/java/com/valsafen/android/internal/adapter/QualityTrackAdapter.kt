/*
 * Links one Media3 track group to a MediaTrackImpl of qualities. It maps each quality to the index
 * of its format in the group, tracks whether the group is enabled, and reports which quality is
 * active. Subclasses supply the track and applySelection. Every setter of the MediaTrack adapter
 * interface ends in applySelection, which reads getTargetQualityIndices. Assigning a new
 * trackGroup reruns refreshEnabled. Playback formats go into updateActiveQuality, which notifies
 * the track only when the quality changes or after availability was lost.
 */
package com.valsafen.android.internal.adapter

import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import com.valsafen.android.api.player.track.mediatrack.quality.Quality
import com.valsafen.android.internal.datasource2.Media3ContentPlayer
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl

internal abstract class QualityTrackAdapter<Q>(
    val player: Media3ContentPlayer,
    trackGroup: Tracks.Group,
): MediaTrackImpl.Adapter<Q> where Q : Quality {
    
    abstract val track: MediaTrackImpl<Q>
    var trackGroup: Tracks.Group = trackGroup
        set(value) {
            field = value
            refreshEnabled()
        }
    /**
     * Taken from the constructor group, so later trackGroup assignments leave it unchanged and
     * overrides keep naming the original TrackGroup.
     */
    val mediaTrackGroup: TrackGroup = trackGroup.mediaTrackGroup
    
    private var _isEnabled: Boolean = false
    private var lastActiveFormat: Format? = null
    
    var isAvailable: Boolean = true
        set(value) {
            // Clearing lastActiveFormat makes the next updateActiveQuality report its quality even
            // if it equals the current active one.
            if (!value) lastActiveFormat = null
            field = value
        }
    
    fun indexOfQuality(quality: Q): Int {
        return track.qualities.indexOf(quality)
    }
    
    /**
     * With an override, the match is by media track group; with none, it falls back to whether
     * Media3 reports this group as selected.
     */
    fun matchesOverride(override: TrackSelectionOverride?): Boolean {
        return if (override != null) {
            override.mediaTrackGroup == mediaTrackGroup
        } else trackGroup.isSelected
    }
    
    fun getTargetQualityIndices(): List<Int> {
        if (isEnabled()) {
            val targetQualities = this.track.targetQualities
            // An empty target list means no restriction, so the group index of every quality is
            // returned; groupIndexOf yields -1 when no format matches.
            return if (targetQualities.length() == 0) {
                // all tracks are targets
                track.qualities.map(this::groupIndexOf)
            } else {
                targetQualities.map(this::groupIndexOf)
            }
        }
        return listOf()
    }
    
    private fun groupIndexOf(quality: Q): Int {
        // Tries an exact id match first, then a format whose id follows a colon at the end of the
        // quality id and whose label equals the quality name; e.g. quality id "v:3" named "HD"
        // matches format id "3" labelled "HD".
        val formats = (0..<trackGroup.length).map(trackGroup::getTrackFormat)
        val index = formats.indexOfFirst { f -> f.id == quality.id }
        if (index >= 0) return index
        return formats.indexOfFirst { f -> quality.id.endsWith(":" + f.id) && quality.name == f.label }
    }
    
    abstract fun applySelection()
    
    open fun refreshEnabled() {
        val wasEnabled = _isEnabled
        // Enabled state mirrors the Media3 selection. Only a false-to-true change with explicit
        // targets re-applies the selection, so chosen targets survive a track update.
        _isEnabled = trackGroup.isSelected
        if (!wasEnabled &&
            isEnabled() &&
            track.targetQualities.length() > 0) {
            // need to re-apply selection
            applySelection()
        }
    }
    
    //    region MediaTrack.Adapter
    
    override fun isEnabled(): Boolean = _isEnabled
    
    override fun setEnabled(enabled: Boolean) {
        // This holds only until the next refreshEnabled, which copies isSelected from the group
        // again.
        _isEnabled = enabled
        applySelection()
    }
    
    override fun setTargetQualities(list: List<Q>?) {
        applySelection()
    }
    
    override fun setTargetQuality(quality: Q?) {
        applySelection()
    }
    
    //    endregion
    
    //    region updating state
    
    fun updateActiveQuality(format: Format) {
        var newQuality: Q? = track.qualities.firstOrNull { q -> q.id == format.id }
        if (newQuality == null) {
            // the format id may differ from the quality id; fall back to matching the id suffix and the label
            newQuality = track.qualities.firstOrNull { q -> q.id.endsWith(":" + format.id) && q.name == format.label }
        }
        
        if (newQuality != null) {
            // Reports when the quality differs, or when lastActiveFormat is null (first report, or
            // after isAvailable went false), so a track that becomes available again announces
            // even an unchanged quality.
            if (newQuality != track.activeQuality || lastActiveFormat == null) {
                track.activeQualityChanged(newQuality)
                lastActiveFormat = format
            }
        }
    }
    
    //    endregion
}
