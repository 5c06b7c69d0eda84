package com.valsafen.mediacodec.event;

/**
 * Sends pipeline events to the listeners of their type.
 */
public interface EventDispatcher {
    <E extends Event> void addEventListener(EventType<E> type, EventListener<? super E> listener);

    <E extends Event> void removeEventListener(EventType<E> type, EventListener<? super E> listener);

    void dispatchEvent(Event event);

    /**
     * Sends an event that carries nothing but its type.
     */
    void dispatchEvent(EventType<EmptyEvent> type);
}
