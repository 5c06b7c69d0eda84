/*
 * Remote call, run on the connected LocationClient, that removes a registration identified only by
 * its PendingIntent and completes the task through LocationClient.removeGeofences.
 */
package location.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

final class RemoveActivityUpdatesOperation implements RemoteCall {
   private final PendingIntent pendingIntent;

   RemoveActivityUpdatesOperation(PendingIntent pendingIntent) {
      this.pendingIntent = pendingIntent;
   }

   @Override
   public final void accept(Object client, Object completionSource) {
      TaskCompletionSource taskSource = (TaskCompletionSource)completionSource;
      LocationClient locationClient = (LocationClient)client;
      // fromPendingIntent wraps the intent in the LocationRequestUpdate form that removeGeofences
      // takes.
      locationClient.removeGeofences(LocationRequestUpdate.fromPendingIntent(this.pendingIntent), taskSource);
   }
}
