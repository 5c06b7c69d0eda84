package com.valsafen.mediacodec.event;

/**
 * An event that carries nothing but its type.
 */
public final class EmptyEvent implements Event {
    private final EventType<EmptyEvent> type;

    public EmptyEvent(EventType<EmptyEvent> type) {
        this.type = type;
    }

    @Override
    public EventType<EmptyEvent> getType() {
        return type;
    }
}
