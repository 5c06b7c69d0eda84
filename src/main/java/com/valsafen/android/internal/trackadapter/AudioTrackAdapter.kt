/*
 * Exposes one MediaPlayer audio track as an AudioTrackImpl that calls back into this adapter. Each
 * instance uses the current AudioTrackIdCounter.trackId as the track's id, then advances the
 * counter by one, so instances built one after another get increasing ids.
 */
package com.valsafen.android.internal.trackadapter

import android.media.MediaPlayer
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.player.progressive.mediatrack.MediaPlayerProxy
import com.valsafen.android.internal.player.track.mediatrack.AudioTrackImpl
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl

internal class AudioTrackAdapter(private val mediaPlayer: MediaPlayerProxy, index: Int, trackInfo: MediaPlayer.TrackInfo) : MediaTrackImpl.Adapter<AudioQuality> {
    val audioTrack: AudioTrackImpl = AudioTrackImpl(
            (AudioTrackIdCounter.trackId++).toString(),
            index,
            trackInfo.language,
            trackInfo.language,
            "",
            adapter = this)

    override fun setTargetQuality(quality: AudioQuality?) {

    }

    override fun isEnabled(): Boolean {
        // The track is enabled only while its uid equals the audio track that the proxy reports as
        // selected.
        return audioTrack.uid == mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
    }

    override fun setEnabled(enabled: Boolean) {
        if (enabled)
            // Enabling hands the uid to the proxy, so a later isEnabled reflects whatever the
            // proxy then reports.
            mediaPlayer.selectTrack(audioTrack.uid)
    }

    override fun setTargetQualities(qualities: List<AudioQuality>?) {

    }
}
