package com.valsafen.android.internal.player.progressive.mediatrack

/**
 * The track selection of the MediaPlayer that plays a progressive source; indexes are those of
 * MediaPlayer.getTrackInfo().
 */
interface MediaPlayerProxy {
    fun getSelectedTrack(trackType: Int): Int

    fun selectTrack(index: Int)
}
