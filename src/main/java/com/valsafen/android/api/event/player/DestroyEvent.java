package com.valsafen.android.api.event.player;

/**
 * The player was destroyed.
 */
public interface DestroyEvent extends PlayerEvent<DestroyEvent> {
}
