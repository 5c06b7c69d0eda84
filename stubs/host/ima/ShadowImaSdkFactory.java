/*
 * Stand-in for the entry of Google's IMA SDK into its ad logic: IMA runs that logic as JS in a WebView, which cannot
 * run here, so the ads loader that ImaSdkFactory creates for an AdDisplayContainer is ImaAdsLoader.
 */
package host.ima;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ImaSdkFactory.class, isInAndroidSdk = false)
public class ShadowImaSdkFactory {

  @Implementation
  protected AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
    return new ImaAdsLoader(settings, container);
  }
}
