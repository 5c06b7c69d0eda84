/*
 * Sends events to listeners, either registered for one event type or registered for every event.
 * Type-specific listeners are kept in a map keyed by event type, each holding its own
 * copy-on-write list. Catch-all listeners sit in a separate list. dispatchEvent posts the work to
 * the main looper, so listeners run later on the main thread. dispatchEventSync runs them at once
 * on the caller's thread: first the listeners for the event's type, then the catch-all listeners.
 */
package com.valsafen.android.internal.event;

import android.os.Handler;
import android.os.Looper;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.event.EventDispatcherWithAll;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcherImpl<E extends Event> implements EventDispatcherWithAll<E> {

    /**
     * Plain HashMap, so adding and looking up types is not synchronized. Lists are created lazily
     * on first add and stay in the map after their last listener is removed.
     */
    private final Map<EventType<?>, List<EventListener<?>>> eventMap = new HashMap<>();
    /**
     * Copy-on-write, so a listener that adds or removes listeners while handling an event does not
     * disturb the loop in progress; that loop keeps iterating its snapshot.
     */
    private final List<EventListener<?>> allEventListeners = new CopyOnWriteArrayList<>();

    /**
     * Bound to the main looper, so every dispatchEvent call ends with listeners invoked on the
     * main thread, whatever thread posted it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void addAllEventListener(EventListener<? super E> eventListener) {
        allEventListeners.add(eventListener);
    }

    @Override
    public <T extends E> void addEventListener(EventType<T> eventType, EventListener<? super T> eventListener) {
        // Registering the same listener twice adds it twice, and it is then called twice per
        // matching event.
        List<EventListener<?>> eventListeners = eventMap.get(eventType);
        if (eventListeners == null) {
            eventListeners = new CopyOnWriteArrayList<>();
            eventMap.put(eventType, eventListeners);
        }
        eventListeners.add(eventListener);
    }

    @Override
    public void dispatchEvent(E event) {
        // Returns before any listener runs; the event is handled when the main looper reaches the
        // posted task.
        handler.post(() -> dispatchEventSync(event));
    }

    public void dispatchEventSync(E event) {
        EventType<? extends Event> eventType = event.getType();

        // The lookup uses the event's own type, so a listener registered for a different type key
        // is not called, even if that type is related.
        List<EventListener<?>> eventListeners = eventMap.get(eventType);
        if (eventListeners != null) {
            for (EventListener<?> eventListener : eventListeners) {
                // The cast is unchecked but holds at runtime through erasure; registration only
                // accepted listeners for a supertype of the matching event type.
                @SuppressWarnings("unchecked")
                EventListener<Event> listener = (EventListener<Event>) eventListener;
                listener.handleEvent(event);
            }
        }
        for (EventListener<?> listener : allEventListeners) {
            @SuppressWarnings("unchecked")
            EventListener<Event> allEventListener = (EventListener<Event>) listener;
            allEventListener.handleEvent(event);
        }
    }

    @Override
    public void removeAllEventListener(EventListener<? super E> eventListener) {
        // List.remove drops only the first matching entry, so a listener added twice stays
        // registered once.
        allEventListeners.remove(eventListener);
    }

    @SuppressWarnings("unused")
    public void removeAllEventListeners() {
        eventMap.clear();
        allEventListeners.clear();
    }

    @Override
    public <T extends E> void removeEventListener(EventType<T> eventType, EventListener<? super T> eventListener) {
        List<EventListener<?>> eventListeners = eventMap.get(eventType);
        if (eventListeners != null) {
            eventListeners.remove(eventListener);
        }
    }
}
