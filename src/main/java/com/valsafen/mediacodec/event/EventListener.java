package com.valsafen.mediacodec.event;

/**
 * Receives pipeline events of one type.
 */
public interface EventListener<E extends Event> {
    void handleEvent(E event);
}
