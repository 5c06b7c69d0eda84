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
    override var mode: TextTrackMode = TextTrackMode.DISABLED
        set(value) {
            if (value == field) return
            val player = mediaPlayer ?: return
            if (value == TextTrackMode.DISABLED) player.deselectTrack(index) else player.selectTrack(index)
            field = value
        }

    val textTrack: TextTrackImpl = TextTrackImpl(
        id = index.toString(),
        kind = if (trackInfo.trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA) "metadata" else "subtitles",
        language = trackInfo.language,
        adapter = this
    )
}
