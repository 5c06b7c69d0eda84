package com.valsafen.android.api.event;

/**
 * Receives the events of the types it is added for.
 */
public interface EventListener<E extends Event> {
    void handleEvent(E event);
}
