/*
 * Turns the three geofencer binder callbacks into completion of one TaskCompletionSource. Each
 * callback maps the raw service code through LocationStatusCodes.toStatusCode and wraps it in a
 * Status. TaskUtil then either sets a result or fails the task with an ApiException. The intent
 * and request IDs passed in are not read.
 */
package location.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;

import location.LocationStatusCodes;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class GeofencerCallbackAdapter extends GeofencerCallbacksStub {
   /**
    * Task completed by whichever of the three callbacks the service invokes.
    */
   final TaskCompletionSource callback;

   GeofencerCallbackAdapter(TaskCompletionSource callback) {
      this.callback = callback;
   }

   @Override
   public final void onRemoveGeofencesPendingIntentResult(int statusCode, PendingIntent pendingIntent) {
      TaskUtil.setResultOrApiException(new Status(LocationStatusCodes.toStatusCode(statusCode)), this.callback);
   }

   @Override
   public final void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
      TaskUtil.setResultOrApiException(new Status(LocationStatusCodes.toStatusCode(statusCode)), this.callback);
   }

   @Override
   public final void onRemoveGeofencesResult(int statusCode, String[] geofenceRequestIds) {
      TaskUtil.setResultOrApiException(new Status(LocationStatusCodes.toStatusCode(statusCode)), this.callback);
   }
}
