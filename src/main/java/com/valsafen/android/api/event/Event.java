package com.valsafen.android.api.event;

import java.util.Date;

/**
 * Something that happened in the player: its type and when it happened.
 */
public interface Event<E extends Event> {
    EventType<E> getType();

    Date getDate();
}
