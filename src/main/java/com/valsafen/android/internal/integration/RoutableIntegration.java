package com.valsafen.android.internal.integration;

import com.valsafen.android.api.Integration;
import com.valsafen.android.internal.player.ContentPlayer;
import com.valsafen.android.internal.util.ResultCallback;

/**
 * An integration that takes the player's place: it plays through its own content player and
 * backs onto the next player in the chain.
 */
public interface RoutableIntegration extends Integration {
    ContentPlayer getContentPlayer();

    ContentPlayer getBackingPlayer();

    void setBackingPlayer(ContentPlayer backingPlayer);

    void setup();

    void destroy(boolean detachOnly, ResultCallback<Void> callback);
}
