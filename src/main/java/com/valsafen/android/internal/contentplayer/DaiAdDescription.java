/*
 * Ad description carrying two strings, an ad source and an asset key, both fixed at construction
 * and exposed through getters.
 */
package com.valsafen.android.internal.contentplayer;

import com.valsafen.android.api.source.AdIntegration;
import com.valsafen.android.api.source.addescription.AdDescription;

public final class DaiAdDescription extends AdDescription {
  public final String getAdSrc() {
    return adSrc;
  }

  public final String getDaiAssetKey() {
    return daiAssetKey;
  }

  private final String adSrc;
  private final String daiAssetKey;

  public DaiAdDescription(String adSrc, String daiAssetKey) {
    // Always reports THEO_ADS to the base class, whatever values are passed.
    super(AdIntegration.THEO_ADS);
    this.adSrc = adSrc;
    this.daiAssetKey = daiAssetKey;
  }
}
