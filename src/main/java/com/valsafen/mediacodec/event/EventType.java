package com.valsafen.mediacodec.event;

/**
 * A kind of pipeline event, known by its name.
 */
public final class EventType<E extends Event> {
    private final String name;

    public EventType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
