/*
 * Defines the shared location Api (its name, builder and client key), which the other clients here
 * also bind to. It also offers location update requests and removals keyed by a PendingIntent.
 * Each method wraps an operation in a TaskApiCall and submits it with doWrite, so the operation
 * runs later on the connected LocationClient and completes the returned Task.
 */
package location.internal;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.location.LocationRequest;

import location.FusedLocationProviderApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

public final class FusedLocationProviderClient extends GoogleApi implements FusedLocationProviderApi {
   /**
    * A single key instance identifies the client built for API within GoogleApi's connection
    * handling.
    */
   static final Api.ClientKey clientKey = new Api.ClientKey();
   /**
    * LocationClientBuilder supplies the LocationClient that the operations here cast their client
    * argument to.
    */
   public static final Api API = new Api("LocationServices.API", new LocationClientBuilder(), clientKey);
   private static final Object lock = new Object();

   public FusedLocationProviderClient(Context context) {
      super(context, API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
   }

   @Override
   public final Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
      // The operation's constructor takes the intent first and the request second; method key
      // 2417.
      return this.doWrite(
         TaskApiCall.builder().run(new RequestUpdatesOperation(callbackIntent, request)).setMethodKey(2417).build()
      );
   }

   @Override
   protected final String getApiFallbackAttributionTag(Context context) {
      // Returning null means calls from this client carry no fallback attribution tag.
      return null;
   }

   @Override
   public final Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
      // The operation calls LocationClient.removeLocationUpdates with a null third argument;
      // method key 2418.
      return this.doWrite(
         TaskApiCall.builder().run(new RemoveUpdatesOperation(callbackIntent)).setMethodKey(2418).build()
      );
   }
}
