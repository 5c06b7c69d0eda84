package com.valsafen.android.api.event.player;

/**
 * Loading of the media started.
 */
public interface LoadStartEvent extends PlayerEvent<LoadStartEvent> {
}
