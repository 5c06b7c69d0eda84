package com.valsafen.android.api.event;

/**
 * Something that dispatches events, to which listeners are added per event type.
 */
public interface EventDispatcher<E extends Event> {
    <T extends E> void addEventListener(EventType<T> eventType, EventListener<? super T> eventListener);

    <T extends E> void removeEventListener(EventType<T> eventType, EventListener<? super T> eventListener);
}
