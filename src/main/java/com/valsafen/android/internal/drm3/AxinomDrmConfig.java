package com.valsafen.android.internal.drm3;

/**
 * Declares only one private header-name constant, with no instances or methods.
 */
public final class AxinomDrmConfig {
  /**
   * The HTTP header name used for Axinom DRM license messages.
   */
  private static final String axinomDrmMessageHeader = "X-AxDRM-Message";
}
