package com.valsafen.android.api.event.player;

/**
 * The media holds no representation the device can play.
 */
public interface NoSupportedRepresentationFoundEvent extends PlayerEvent<NoSupportedRepresentationFoundEvent> {
}
