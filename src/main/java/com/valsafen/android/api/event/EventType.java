package com.valsafen.android.api.event;

/**
 * A kind of {@link Event}, known by its name.
 */
public interface EventType<E extends Event> {
    String getName();
}
