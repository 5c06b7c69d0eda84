package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.EventListener;

/**
 * An event dispatcher that also takes listeners for all of its events, and dispatches events
 * itself.
 */
public interface EventDispatcherWithAll<E extends Event> extends EventDispatcher<E> {
    void addAllEventListener(EventListener<? super E> eventListener);

    void removeAllEventListener(EventListener<? super E> eventListener);

    void dispatchEvent(E event);
}
