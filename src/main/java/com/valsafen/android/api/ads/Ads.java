package com.valsafen.android.api.ads;

import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.ads.AdEvent;
import com.valsafen.android.api.source.addescription.AdDescription;

import java.util.List;

/**
 * The ads of a player: the ones scheduled and playing, and the events about them.
 */
public interface Ads extends EventDispatcher<AdEvent<?>> {
    List<Ad> getScheduledAds();

    List<Ad> getCurrentAds();

    AdBreak getCurrentAdBreak();

    boolean isPlaying();

    Omid getOmid();

    void skip();

    void schedule(AdDescription adDescription);

    void registerServerSideIntegration(String integrationId, ServerSideAdIntegrationFactory integrationFactory);
}
