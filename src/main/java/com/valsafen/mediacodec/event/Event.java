package com.valsafen.mediacodec.event;

/**
 * Something the media pipeline reports to the core, known by its type.
 */
public interface Event {
    EventType<?> getType();
}
