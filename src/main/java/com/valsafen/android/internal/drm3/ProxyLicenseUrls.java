package com.valsafen.android.internal.drm3;

/**
 * Default license URLs when using a proxy configuration.
 */
public final class ProxyLicenseUrls {
  /**
   * The Playready Proxy URL to use.
   */
  private static final String defaultPlayReadyLicenseUrl = "https://playready-license.drm.technology/rightsmanager.asmx";
  /**
   * The Widevine Proxy URL to use.
   */
  private static final String defaultWidevineLicenseUrl = "https://widevine-proxy.drm.technology/proxy";
}
