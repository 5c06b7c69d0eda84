package com.valsafen.android.api.ads.dai;

import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.valsafen.android.api.Integration;

import java.util.List;

/**
 * The Google DAI integration of a player.
 */
public interface GoogleDaiIntegration extends Integration {
    List<CuePoint> getCuePoints();
}
