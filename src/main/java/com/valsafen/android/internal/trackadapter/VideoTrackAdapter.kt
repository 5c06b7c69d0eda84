/*
 * Exposes one MediaPlayer video track as a VideoTrackImpl that calls back into this adapter. Each
 * instance uses the current VideoTrackIdCounter.trackId as the track's id, then advances the
 * counter by one, so instances built one after another get increasing ids.
 */
package com.valsafen.android.internal.trackadapter

import android.media.MediaPlayer
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.player.progressive.mediatrack.MediaPlayerProxy
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl
import com.valsafen.android.internal.player.track.mediatrack.VideoTrackImpl

internal class VideoTrackAdapter(private val mediaPlayer: MediaPlayerProxy, index: Int, trackInfo: MediaPlayer.TrackInfo) : MediaTrackImpl.Adapter<VideoQuality> {
    val videoTrack: VideoTrackImpl = VideoTrackImpl(
            (VideoTrackIdCounter.trackId++).toString(),
            index,
            trackInfo.language,
            trackInfo.language,
            "",
            adapter = this)

    override fun setTargetQuality(quality: VideoQuality?) {

    }

    override fun isEnabled(): Boolean {
        // The track is enabled only while its uid equals the video track that the proxy reports as
        // selected.
        return videoTrack.uid == mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
    }

    override fun setEnabled(enabled: Boolean) {
        if (enabled)
            // Enabling hands the uid to the proxy, so a later isEnabled reflects whatever the
            // proxy then reports.
            mediaPlayer.selectTrack(videoTrack.uid)
    }

    override fun setTargetQualities(qualities: List<VideoQuality>?) {

    }
}
