/*
 * Remote call that holds a GeofencingRequest and PendingIntent until the connected LocationClient
 * is available. It then passes both to LocationClient.addGeofences along with the task source that
 * the client must complete.
 */
package location.internal;

import android.app.PendingIntent;

import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

final class RequestActivityUpdatesOperation implements RemoteCall {
   private final GeofencingRequest geofencingRequest;
   private final PendingIntent pendingIntent;

   RequestActivityUpdatesOperation(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
      this.geofencingRequest = geofencingRequest;
      this.pendingIntent = pendingIntent;
   }

   @Override
   public final void accept(Object client, Object completionSource) {
      TaskCompletionSource taskSource = (TaskCompletionSource)completionSource;
      LocationClient locationClient = (LocationClient)client;
      // Both fields are passed exactly as stored, with no null check at this point.
      locationClient.addGeofences(this.geofencingRequest, this.pendingIntent, taskSource);
   }
}
