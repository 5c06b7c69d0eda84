package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;

import java.util.Date;

/**
 * Common base for track events; it only forwards type and timestamp to EventImpl.
 */
public abstract class BaseTrackEvent<E extends Event<E>> extends EventImpl<E> {
    public BaseTrackEvent(EventType<E> type, Date date) {
        super(type, date);
    }
}
