/*
 * An Integration that also schedules ads from an AdDescription and reports the scheduled ads, the
 * current ads and the current break. It tells whether an ad is playing and can skip.
 */
package com.valsafen.android.internal.ads;

import com.valsafen.android.api.Integration;
import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.ads.AdBreak;
import com.valsafen.android.api.source.addescription.AdDescription;

import java.util.List;

/**
 * An integration that schedules and plays ads.
 */
public interface AdsIntegration extends Integration {
    void schedule(AdDescription adDescription);

    List<Ad> getScheduledAds();

    List<Ad> getCurrentAds();

    AdBreak getCurrentAdBreak();

    boolean isAdPlaying();

    void skip();
}
