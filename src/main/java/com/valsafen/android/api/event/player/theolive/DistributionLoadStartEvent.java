package com.valsafen.android.api.event.player.theolive;

/**
 * Loading of a distribution started.
 */
public interface DistributionLoadStartEvent extends TheoLiveEvent<DistributionLoadStartEvent> {
    String getDistributionId();
}
