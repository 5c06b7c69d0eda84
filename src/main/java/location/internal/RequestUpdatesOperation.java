/*
 * Remote call that, when run on the connected LocationClient, registers location updates for a
 * LocationRequest to be delivered to a PendingIntent, and completes the task through the client.
 */
package location.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationRequest;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

final class RequestUpdatesOperation implements RemoteCall {
   private final PendingIntent pendingIntent;
   private final LocationRequest request;

   /**
    * The constructor takes the intent first, the reverse of the parameter order in
    * FusedLocationProviderClient.requestLocationUpdates.
    */
   RequestUpdatesOperation(PendingIntent pendingIntent, LocationRequest request) {
      this.pendingIntent = pendingIntent;
      this.request = request;
   }

   @Override
   public final void accept(Object client, Object completionSource) {
      TaskCompletionSource taskSource = (TaskCompletionSource)completionSource;
      LocationClient locationClient = (LocationClient)client;
      Api api = FusedLocationProviderClient.API;
      // The client method also takes the intent first; the client completes taskSource.
      locationClient.requestLocationUpdates(this.pendingIntent, this.request, taskSource);
   }
}
