/*
 * Completes the settings-check task when the service calls back. The result's Status picks success
 * or an ApiException, and on success the task's value is a LocationSettingsResponse wrapping the
 * result.
 */
package location.internal;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class SettingsResultCallback extends SettingsCallbacksStub {
   final TaskCompletionSource callback;

   SettingsResultCallback(TaskCompletionSource callback) {
      this.callback = callback;
   }

   @Override
   public final void onSettingsResult(LocationSettingsResult result) {
      // The response object is built before the status is checked, even when the task will fail.
      TaskUtil.setResultOrApiException(result.getStatus(), new LocationSettingsResponse(result), this.callback);
   }
}
