package com.valsafen.android.api.event.player.theolive;

/**
 * A channel went offline.
 */
public interface PublicationOfflineEvent extends TheoLiveEvent<PublicationOfflineEvent> {
    String getChannelId();
}
