/*
 * Keeps one text track list that mirrors whichever TextTrackListImpl is the current context, so
 * listeners on this list stay in place when the source list is swapped. Attaching copies the
 * context's tracks in and subscribes forwardEvents, which turns add and remove events into local
 * addTrack and removeTrack calls and re-dispatches every other event. Detaching reverses both
 * steps.
 */
package com.valsafen.android.internal.texttrack2

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.texttrack.list.AddTrackEvent
import com.valsafen.android.api.event.track.texttrack.list.RemoveTrackEvent
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl

internal class TextTrackListForwarder(context: TextTrackListImpl) : TextTrackListImpl(false) {

    var currentContext: TextTrackListImpl = context
        set(newContext) {
            // Assigning the same instance returns early, so its tracks are not removed and then
            // added again.
            if (newContext === field) {
                return
            }

            field.detachContext()

            field = newContext

            newContext.attachContext()
        }

    private val forwardEvents = EventListener<TrackListEvent<*, *>> { event ->
        when (event) {
            is AddTrackEvent -> addTrack(event.track)
            is RemoveTrackEvent -> removeTrack(event.track)
            else -> dispatchEventSync(event)
        }
    }

    init {
        context.attachContext()
    }

    private fun TextTrackListImpl.attachContext() {
        // Showing tracks are collected first, and change() runs only after the listener is
        // registered, so any events it raises on the context are forwarded here.
        val tracksToChange = filter { track -> track.mode == TextTrackMode.SHOWING }

        forEach { track -> this@TextTrackListForwarder.addTrack(track) }

        addAllEventListener(forwardEvents)

        tracksToChange.forEach { track -> (track as TextTrackImpl).change() }
    }

    private fun TextTrackListImpl.detachContext() {
        removeAllEventListener(forwardEvents)

        forEach { track -> this@TextTrackListForwarder.removeTrack(track) }
    }

    fun destroy() {
        // The current context is detached before this list's own listeners are removed.
        currentContext.detachContext()

        removeAllEventListeners()
    }

}
