/*
 * Lets callers register and remove updates keyed by a PendingIntent, over the shared location Api
 * that FusedLocationProviderClient defines. Each public method wraps an operation object in a
 * TaskApiCall and hands it to GoogleApi.doWrite. Later, doWrite runs the operation against the
 * connected LocationClient, and the operation completes the returned Task.
 */
package location.internal;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

public final class ActivityRecognitionClient extends GoogleApi implements GeofencingClient {
   public ActivityRecognitionClient(Context context) {
      // Binds to FusedLocationProviderClient.API, so this client shares that Api's client key and
      // LocationClientBuilder.
      super(context, FusedLocationProviderClient.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
   }

   @Override
   public final Task<Void> requestActivityUpdates(GeofencingRequest request, PendingIntent callbackIntent) {
      // The operation passes the request and intent to LocationClient.addGeofences; 2424 is the
      // method key attached to this call.
      return this.doWrite(
         TaskApiCall.builder().run(new RequestActivityUpdatesOperation(request, callbackIntent)).setMethodKey(2424).build()
      );
   }

   @Override
   public final Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
      // Removal goes through LocationClient.removeGeofences, with an update built from the intent
      // alone; method key 2425.
      return this.doWrite(
         TaskApiCall.builder().run(new RemoveActivityUpdatesOperation(callbackIntent)).setMethodKey(2425).build()
      );
   }
}
