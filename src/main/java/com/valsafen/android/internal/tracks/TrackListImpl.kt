package com.valsafen.android.internal.tracks

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.internal.event.EventDispatcherImpl
import com.valsafen.android.internal.track.BaseTrack
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The tracks of one kind, in the order they were added. Adding and removing dispatch the list's
 * add and remove events. When listenToTracks is set, a track's own change event is passed on as
 * the list's change event; lists that mirror another list or a bridge get their change events
 * from there and leave it unset.
 */
abstract class TrackListImpl<T : Any>(private val listenToTracks: Boolean) :
    EventDispatcherImpl<TrackListEvent<*, *>>(), Iterable<T> {

    private val tracks = CopyOnWriteArrayList<T>()
    private val trackListeners = HashMap<T, EventListener<Event<*>>>()

    protected abstract val trackChangeType: EventType<*>

    protected abstract fun addTrackEvent(track: T): TrackListEvent<*, *>

    protected abstract fun removeTrackEvent(track: T): TrackListEvent<*, *>

    protected abstract fun trackListChangeEvent(track: T): TrackListEvent<*, *>

    override fun iterator(): Iterator<T> = tracks.iterator()

    fun getItem(index: Int): T = tracks[index]

    fun length(): Int = tracks.size

    fun isEmpty(): Boolean = tracks.isEmpty()

    fun containsTrack(track: T?): Boolean = track != null && tracks.contains(track)

    fun addTrack(track: T) {
        if (tracks.contains(track)) return
        tracks.add(track)
        if (listenToTracks && track is BaseTrack) {
            val listener = EventListener<Event<*>> { event ->
                if (event.type == trackChangeType) trackListChange(track)
            }
            trackListeners[track] = listener
            track.addAllEventListener(listener)
        }
        dispatchEventSync(addTrackEvent(track))
    }

    fun removeTrack(track: T?) {
        if (track == null || !tracks.remove(track)) return
        trackListeners.remove(track)?.let { (track as BaseTrack).removeAllEventListener(it) }
        dispatchEventSync(removeTrackEvent(track))
    }

    /**
     * Announces that the given track changed; an unknown (null) track announces nothing.
     */
    fun trackListChange(track: T?) {
        if (track == null) return
        dispatchEventSync(trackListChangeEvent(track))
    }

    fun clear() {
        for (track in tracks) removeTrack(track)
    }
}
