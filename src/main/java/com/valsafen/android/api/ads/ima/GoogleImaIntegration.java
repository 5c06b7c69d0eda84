/*
 * Declares what a player's Google IMA integration offers: scheduling an IMA ad description,
 * requesting ads with given rendering settings, reading and replacing those settings, and a focus
 * call.
 */
package com.valsafen.android.api.ads.ima;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.valsafen.android.api.Integration;
import com.valsafen.android.api.source.addescription.GoogleImaAdDescription;

/**
 * The Google IMA integration of a player.
 */
public interface GoogleImaIntegration extends Integration {
    void schedule(GoogleImaAdDescription googleImaAdDescription);

    void requestAds(AdsRequest adsRequest, AdsRenderingSettings adsRenderingSettings);

    AdsRenderingSettings getAdsRenderingSettings();

    void setAdsRenderingSettings(AdsRenderingSettings adsRenderingSettings);

    void focus();
}
