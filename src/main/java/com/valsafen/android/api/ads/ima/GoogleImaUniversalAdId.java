package com.valsafen.android.api.ads.ima;

import com.valsafen.android.api.ads.UniversalAdId;

/**
 * A universal ad id of the Google IMA integration, with the IMA id it stands for.
 */
public interface GoogleImaUniversalAdId extends UniversalAdId {
    com.google.ads.interactivemedia.v3.api.UniversalAdId getImaUniversalAdId();
}
