package com.valsafen.mediacodec.event;

/**
 * Handed to the segment parsers by the DRM controller, so the protection data they find reaches
 * the DRM side.
 */
public interface DrmRequestEventHelper {
}
