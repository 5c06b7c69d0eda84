package com.valsafen.android.core.player.drm;

/**
 * The core's registry of content protection integrations.
 */
public interface ContentProtectionIntegrationBridge {
    void registerContentProtectionIntegration(String integrationId, String keySystem);
}
