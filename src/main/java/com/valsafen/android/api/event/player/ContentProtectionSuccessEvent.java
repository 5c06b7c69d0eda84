package com.valsafen.android.api.event.player;

/**
 * Content protection (DRM) succeeded for a key system.
 */
public interface ContentProtectionSuccessEvent extends PlayerEvent<ContentProtectionSuccessEvent> {
    String getKeySystem();
}
