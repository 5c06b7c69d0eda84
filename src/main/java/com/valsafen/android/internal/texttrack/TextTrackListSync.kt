/*
 * Builds the list once from the bridge's tracks in index order, then registers for events. Added
 * tracks get new wrappers, while removed or changed tracks are matched to existing wrappers by
 * uid.
 */
package com.valsafen.android.internal.texttrack

import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.core.player.track.texttrack.TextTrackBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge
import com.valsafen.android.internal.texttrack2.TextTrackListImpl

/**
 * Keeps a TextTrackListImpl in step with a TextTrackListBridge, wrapping each bridged track in a
 * BridgedTextTrack.
 */
class TextTrackListSync(
    private val textTrackListBridge: TextTrackListBridge,
    private val textTrackList: TextTrackListImpl,
) : TextTrackListBridge.EventsListener {

    init {
        for (i in 0 until textTrackListBridge.length) {
            val textTrackBridge: TextTrackBridge = textTrackListBridge.getItem(i)
            // Each wrapper registers itself as the bridge track's listener in its own init.
            val textTrack: BridgedTextTrack = BridgedTextTrack(textTrackBridge)
            textTrackList.addTrack(textTrack)
        }
        textTrackListBridge.setEventsListener(this)
    }

    /**
     * Linear scan returning the first track with that uid, or null when none matches.
     */
    fun findTrackByUid(uid: Int): TextTrack? {
        return textTrackList.firstOrNull {
            it.uid == uid
        }
    }

    override fun onAddTrack(textTrackBridge: TextTrackBridge) {
        val textTrack: BridgedTextTrack = BridgedTextTrack(textTrackBridge)
        textTrackList.addTrack(textTrack)
    }

    /**
     * When no wrapper matches, null is passed on to TextTrackListImpl unchanged, as in
     * onTrackListChange.
     */
    override fun onRemoveTrack(textTrackBridge: TextTrackBridge) {
        val textTrack: TextTrack? = findTrackByUid(textTrackBridge.uid)
        textTrackList.removeTrack(textTrack)
    }

    override fun onTrackListChange(textTrackBridge: TextTrackBridge) {
        val textTrack: TextTrack? = findTrackByUid(textTrackBridge.uid)
        textTrackList.trackListChange(textTrack)
    }
}
