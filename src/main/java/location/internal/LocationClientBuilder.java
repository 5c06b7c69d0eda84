/*
 * Factory that GoogleApi uses to build the LocationClient for FusedLocationProviderClient.API,
 * passing through the context, looper, settings and connection listeners.
 */
package location.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.ClientSettings;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

final class LocationClientBuilder extends Api.AbstractClientBuilder {
   @Override
   public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
      // The cast requires NoOptions; every client in these files passes NO_OPTIONS.
      Api.ApiOptions.NoOptions noOptions = (Api.ApiOptions.NoOptions)options;
      return new LocationClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
   }
}
