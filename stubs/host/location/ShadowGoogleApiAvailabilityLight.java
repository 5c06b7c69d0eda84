/*
 * Stand-in for the presence of Google Play services on the device: the availability check reports
 * the services as installed, and the location service stand-in (PlayServicesLocationService) is
 * made reachable through bindService, where the location clients look for it.
 */
package host.location;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GoogleApiAvailabilityLight.class, isInAndroidSdk = false)
public class ShadowGoogleApiAvailabilityLight {

  @Implementation
  protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
    PlayServicesLocationService.install(RuntimeEnvironment.getApplication());
    return ConnectionResult.SUCCESS;
  }
}
