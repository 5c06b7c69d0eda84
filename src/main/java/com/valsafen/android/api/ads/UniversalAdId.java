package com.valsafen.android.api.ads;

/**
 * The identifier of an ad creative in a registry.
 */
public interface UniversalAdId {
    String getUniversalAdIdRegistry();

    String getUniversalAdIdValue();
}
