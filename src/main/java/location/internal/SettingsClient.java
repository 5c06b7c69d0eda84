/*
 * Checks location settings through a client built from an Activity. The request is wrapped in a
 * CheckSettingsOperation and submitted with doRead, and the Task completes with a
 * LocationSettingsResponse through SettingsResultCallback.
 */
package location.internal;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import location.SettingsApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

public final class SettingsClient extends GoogleApi implements SettingsApi {
   public SettingsClient(Activity activity) {
      // Takes an Activity rather than a plain Context, yet binds to the same shared Api as the
      // other clients.
      super(activity, FusedLocationProviderClient.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
   }

   @Override
   public final Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest locationSettingsRequest) {
      // Submitted with doRead, unlike the update clients here, which use doWrite; method key 2426.
      return this.doRead(
         TaskApiCall.builder().run(new CheckSettingsOperation(locationSettingsRequest)).setMethodKey(2426).build()
      );
   }
}
