package com.valsafen.android.internal.trackevent;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.event.EventImpl;

import java.util.Date;

/**
 * Base for track list events: type, timestamp and the track that was added, removed or changed.
 */
public abstract class TrackEvent<E extends Event<E>, T> extends EventImpl<E> {
    private final T track;

    public TrackEvent(EventType<E> type, Date date, T track) {
        super(type, date);
        this.track = track;
    }

    public T getTrack() {
        return track;
    }

    @Override
    public String toString() {
        return "track=" + track;
    }
}
