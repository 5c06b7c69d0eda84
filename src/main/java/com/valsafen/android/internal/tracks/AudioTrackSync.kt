/*
 * Mirrors another AudioTrackList into this one and forwards its events. attach copies the source's
 * tracks and subscribes a listener that replays add and remove events through addTrack and
 * removeTrack and re-dispatches every other event. It then emits one track-list change event for
 * each track that was already enabled. Assigning currentContext detaches the old list and attaches
 * the new one. destroy detaches and then drops this list's own listeners.
 */
package com.valsafen.android.internal.tracks

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.mediatrack.audio.list.AddTrackEvent
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.event.track.mediatrack.audio.list.RemoveTrackEvent
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.internal.audiotracklist.TrackListChangeEventImpl
import java.util.Date

class AudioTrackSync(context: AudioTrackList) : AudioTrackList(false) {
    var currentContext = context
        set(newContext) {
            // Assigning the same list does nothing, which avoids a detach and re-attach that would
            // emit the change events again.
            if (newContext === field) {
                return
            }

            detach(field)
            field = newContext
            attach(newContext)
        }

    private val forwardEvents = EventListener<TrackListEvent<*, *>> { event ->
        when (event) {
            is AddTrackEvent -> {
                addTrack(event.track)
            }
            is RemoveTrackEvent -> {
                removeTrack(event.track)
            }
            else -> {
                dispatchEventSync(event)
            }
        }
    }

    init {
        attach(context)
    }

    fun attach(audioTrackList: AudioTrackList) {
        // Remember which tracks were enabled before forwarding starts.
        val enabledTracks = audioTrackList.filter { it.isEnabled }
        for (track in audioTrackList) {
            addTrack(track)
        }
        audioTrackList.addAllEventListener(forwardEvents)
        // These synthetic change events let listeners on this list learn which tracks were enabled
        // at the moment of attaching.
        for (track in enabledTracks) {
            this.dispatchEventSync(
                    TrackListChangeEventImpl(
                            AudioTrackListEventTypes.TRACKLISTCHANGE,
                            Date(),
                            track))
        }
    }

    fun detach(audioTrackList: AudioTrackList) {
        // Unsubscribing first stops further source events from reaching this list while the copied
        // tracks are removed.
        audioTrackList.removeAllEventListener(forwardEvents)
        for (track in audioTrackList) {
            removeTrack(track)
        }
    }

    fun destroy() {
        detach(currentContext)
        removeAllEventListeners()
    }
}
