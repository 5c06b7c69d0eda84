/*
 * Holds THEOLive settings as an immutable value. The constructor stores the external session id,
 * the analytics flag and the discovery URL, and each getter returns its field unchanged.
 */
package com.valsafen.android.internal.theolive.model;

import com.valsafen.android.api.theolive.THEOLiveConfig;

public final class THEOLiveConfigImpl implements THEOLiveConfig {

    private final String externalSessionId;
    private final boolean analyticsDisabled;
    private final String discoveryUrl;

    /**
     * No null or format checks are made, so null strings pass straight through to the getters.
     */
    public THEOLiveConfigImpl(String externalSessionId, boolean analyticsDisabled, String discoveryUrl) {
        this.externalSessionId = externalSessionId;
        this.analyticsDisabled = analyticsDisabled;
        this.discoveryUrl = discoveryUrl;
    }

    @Override
    public boolean getAnalyticsDisabled() {
        return analyticsDisabled;
    }

    @Override
    public String getDiscoveryUrl() {
        return discoveryUrl;
    }

    @Override
    public String getExternalSessionId() {
        return externalSessionId;
    }
}
