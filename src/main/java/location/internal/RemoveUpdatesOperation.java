/*
 * Remote call that removes location updates registered for a PendingIntent by calling
 * LocationClient.removeLocationUpdates with the task source the client must complete.
 */
package location.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

final class RemoveUpdatesOperation implements RemoteCall {
   private final PendingIntent pendingIntent;

   RemoveUpdatesOperation(PendingIntent pendingIntent) {
      this.pendingIntent = pendingIntent;
   }

   @Override
   public final void accept(Object client, Object completionSource) {
      TaskCompletionSource taskSource = (TaskCompletionSource)completionSource;
      LocationClient locationClient = (LocationClient)client;
      Api api = FusedLocationProviderClient.API;
      // The client completes taskSource; this call site always passes null as the third argument.
      locationClient.removeLocationUpdates(this.pendingIntent, taskSource, null);
   }
}
