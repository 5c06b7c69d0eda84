package com.valsafen.android.api.event.chromecast;

import com.valsafen.android.api.cast.chromecast.PlayerCastState;

/**
 * The cast state of the player changed.
 */
public interface StateChangeEvent extends ChromecastEvent<StateChangeEvent> {
    PlayerCastState getState();
}
