package com.valsafen.android.api.event.player.theolive;

import com.valsafen.android.api.theolive.Endpoint;

/**
 * An endpoint of a channel was loaded.
 */
public interface EndpointLoadedEvent extends TheoLiveEvent<EndpointLoadedEvent> {
    Endpoint getEndpoint();
}
