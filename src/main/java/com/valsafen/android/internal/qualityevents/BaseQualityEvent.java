/*
 * Common base for quality events that passes the event type and date straight to EventImpl and
 * adds no state of its own.
 */
package com.valsafen.android.internal.qualityevents;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.quality.QualityEvent;
import com.valsafen.android.internal.event.EventImpl;

import java.util.Date;

public abstract class BaseQualityEvent<E extends QualityEvent<E>> extends EventImpl<E> implements QualityEvent<E> {
    public BaseQualityEvent(EventType<E> eventType, Date date) {
        super(eventType, date);
    }
}
