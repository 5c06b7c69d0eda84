package com.valsafen.android.internal.sideload

import android.media.MediaPlayer
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl

/**
 * Links one MediaPlayer text track to the track API. Showing the track selects it on the player
 * and disabling it deselects it.
 */
internal class TextTrackInfoAdapter(
    private val mediaPlayer: MediaPlayer?,
    private val index: Int,
    trackInfo: MediaPlayer.TrackInfo
) : TextTrackImpl.Adapter {
    private var mode: TextTrackMode = TextTrackMode.DISABLED

    val textTrack: TextTrackImpl = TextTrackImpl(
        id = index.toString(),
        kind = if (trackInfo.trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) "metadata" else "subtitles",
        language = trackInfo.language,
        adapter = this
    )

    override fun getMode(): TextTrackMode = mode

    override fun setMode(mode: TextTrackMode) {
        if (mode == this.mode) return
        val player = mediaPlayer ?: return
        if (mode == TextTrackMode.DISABLED) player.deselectTrack(index) else player.selectTrack(index)
        this.mode = mode
    }
}
