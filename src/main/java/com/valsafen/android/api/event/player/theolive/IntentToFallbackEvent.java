package com.valsafen.android.api.event.player.theolive;

import com.valsafen.android.api.error.ValsaFenException;

/**
 * The player intends to play the fallback source, for the given reason.
 */
public interface IntentToFallbackEvent extends TheoLiveEvent<IntentToFallbackEvent> {
    ValsaFenException getReason();
}
