/*
 * Declares the Chromecast error event, whose getter returns the cast error.
 */
package com.valsafen.android.api.event.chromecast;

import com.valsafen.android.api.cast.chromecast.CastError;

/**
 * Casting met an error.
 */
public interface ErrorEvent extends ChromecastEvent<ErrorEvent> {
    CastError getError();
}
