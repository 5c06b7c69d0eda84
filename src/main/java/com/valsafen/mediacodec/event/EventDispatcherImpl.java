/*
 * Keeps a listener list per EventType and dispatches synchronously. dispatchEvent fetches the
 * type's list under the lock, then calls the listeners outside it. Because each list is
 * copy-on-write, a listener may add or remove listeners while a dispatch runs, and the running
 * loop keeps the snapshot it started with.
 */
package com.valsafen.mediacodec.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps listeners per event type and calls them on the dispatching thread.
 */
public class EventDispatcherImpl implements EventDispatcher {
    /**
     * Keys match by identity, since EventType does not override equals or hashCode, so two types
     * with the same name stay separate.
     */
    private final Map<EventType<?>, List<EventListener<?>>> listeners = new HashMap<>();

    @Override
    public synchronized <E extends Event> void addEventListener(EventType<E> type, EventListener<? super E> listener) {
        List<EventListener<?>> list = listeners.get(type);
        if (list == null) {
            // Lists are created on the first add and kept even once emptied.
            list = new CopyOnWriteArrayList<>();
            listeners.put(type, list);
        }
        // Duplicates are kept: a listener added twice is called twice.
        list.add(listener);
    }

    @Override
    public synchronized <E extends Event> void removeEventListener(EventType<E> type, EventListener<? super E> listener) {
        List<EventListener<?>> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void dispatchEvent(Event event) {
        List<EventListener<?>> list;
        synchronized (this) {
            list = listeners.get(event.getType());
        }
        if (list == null) {
            return;
        }
        // Each listener runs on the dispatching thread, in the order it was added; an exception
        // from one skips the rest.
        for (EventListener listener : list) {
            listener.handleEvent(event);
        }
    }

    @Override
    public void dispatchEvent(EventType<EmptyEvent> type) {
        dispatchEvent(new EmptyEvent(type));
    }

    public synchronized void clearEventListeners() {
        listeners.clear();
    }
}
