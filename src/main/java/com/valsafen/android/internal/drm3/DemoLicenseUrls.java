package com.valsafen.android.internal.drm3;

/**
 * Default license URLs when using the demo mode.
 *
 */
public final class DemoLicenseUrls {
  /**
   * The default Playready license URL to use.
   */
  private static final String defaultPlayReadyLicenseUrl = "https://emeademo.dev.ott.irdeto.com/playready/rightsmanager.asmx";
  /**
   * The default Widevine license URL to use.
   */
  private static final String defaultWidevineLicenseUrl = "https://emeademo.dev.ott.irdeto.com/Widevine/getlicense";
}
