package com.valsafen.android.internal.trackadapter

/**
 * Counts the audio tracks made from MediaPlayer track infos; each takes the next value as its id.
 */
internal object AudioTrackIdCounter {
    var trackId = 0
}

/**
 * Counts the video tracks made from MediaPlayer track infos; each takes the next value as its id.
 */
internal object VideoTrackIdCounter {
    var trackId = 0
}
