package com.valsafen.android.api.event.player;

import com.valsafen.android.api.error.ValsaFenException;

/**
 * The player met an error; the exception holds its code and message.
 */
public interface ErrorEvent extends PlayerEvent<ErrorEvent> {
    ValsaFenException getErrorObject();
}
