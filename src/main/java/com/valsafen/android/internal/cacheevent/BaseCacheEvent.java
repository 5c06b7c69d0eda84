/*
 * Common base for cache events, passing the event type and timestamp to EventImpl. The
 * self-referencing type parameter lets each subclass fix its own event type.
 */
package com.valsafen.android.internal.cacheevent;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.cache.CacheEvent;
import com.valsafen.android.internal.event.EventImpl;

import java.util.Date;

public abstract class BaseCacheEvent<E extends CacheEvent<E>> extends EventImpl<E> implements CacheEvent<E> {
    public BaseCacheEvent(EventType type, Date timeStamp) {
        super(type, timeStamp);
    }
}
