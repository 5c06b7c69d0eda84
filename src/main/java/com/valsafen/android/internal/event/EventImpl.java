/*
 * Event value that keeps the type and timestamp it was constructed with in final fields. The
 * getters return those exact references, and toString joins both using their own string forms.
 */
package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;

import java.util.Date;

public class EventImpl<E extends Event> implements Event<E> {
    private final Date date;
    private final EventType<E> type;

    public EventImpl(EventType<E> type, Date date) {
        this.type = type;
        this.date = date;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public EventType<E> getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Event{" + "type=" + type + ", date=" + date + '}';
    }
}
