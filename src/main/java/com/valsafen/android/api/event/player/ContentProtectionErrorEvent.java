/*
 * Declares the player's DRM error event, which exposes a ContentProtectionException with the
 * licence exchange details where known.
 */
package com.valsafen.android.api.event.player;

import com.valsafen.android.api.error.ContentProtectionException;

/**
 * A content protection (DRM) error.
 */
public interface ContentProtectionErrorEvent extends PlayerEvent<ContentProtectionErrorEvent> {
    ContentProtectionException getErrorObject();
}
