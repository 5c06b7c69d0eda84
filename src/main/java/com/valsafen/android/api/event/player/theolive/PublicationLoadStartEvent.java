package com.valsafen.android.api.event.player.theolive;

/**
 * Loading of a channel started.
 */
public interface PublicationLoadStartEvent extends TheoLiveEvent<PublicationLoadStartEvent> {
    String getChannelId();
}
