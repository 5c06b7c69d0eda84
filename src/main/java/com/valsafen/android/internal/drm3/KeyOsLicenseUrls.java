package com.valsafen.android.internal.drm3;

/**
 * The KeyOS license URLs required for licensing using the KeyOS DRM.
 */
public final class KeyOsLicenseUrls {
  /**
   * The Playready DRM license URL for the KeyOS DRM.
   */
  private static final String defaultPlayReadyLicenseUrl = "https://pr-keyos.licensekeyserver.com/core/rightsmanager.asmx";
  /**
   * The Widevine DRM license URL for the KeyOS DRM.
   */
  private static final String defaultWidevineLicenseUrl = "https://wv-keyos.licensekeyserver.com/";
  /**
   * The authorization header name for the KeyOS DRM licenses.
   */
  private static final String authorizationHeader = "x-keyos-authorization";
}
