package location.internal;

import location.ListenerEvent;
import location.LocationSettingsResult;
import remote.TaskUtil;
import tasks.TaskCompletionSource;

final class SettingsResultCallback extends SettingsCallbacksStub {
   final TaskCompletionSource callback;

   SettingsResultCallback(TaskCompletionSource callback) {
      this.callback = callback;
   }

   @Override
   public final void onSettingsResult(LocationSettingsResult result) {
      // A null result would throw NullPointerException here before the task completes.
      TaskUtil.completeWithResult(result.getStatus(), new ListenerEvent(result), this.callback);
   }
}
