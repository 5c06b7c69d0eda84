/*
 * Event interface naming by id the distribution that went offline.
 */
package com.valsafen.android.api.event.player.theolive;

/**
 * A distribution went offline.
 */
public interface DistributionOfflineEvent extends TheoLiveEvent<DistributionOfflineEvent> {
    String getDistributionId();
}
