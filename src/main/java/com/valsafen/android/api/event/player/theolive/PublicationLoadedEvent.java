package com.valsafen.android.api.event.player.theolive;

/**
 * A channel was loaded.
 */
public interface PublicationLoadedEvent extends TheoLiveEvent<PublicationLoadedEvent> {
    String getChannelId();
}
