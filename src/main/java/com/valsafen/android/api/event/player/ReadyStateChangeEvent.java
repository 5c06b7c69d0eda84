package com.valsafen.android.api.event.player;

import com.valsafen.android.api.player.ReadyState;

/**
 * The ready state of the player changed.
 */
public interface ReadyStateChangeEvent extends PlayerEvent<ReadyStateChangeEvent> {
    double getCurrentTime();
    ReadyState getReadyState();
}
