package location.internal;

import com.google.android.gms.common.api.Status;

import remote.StatusCallback;
import remote.TaskUtil;
import tasks.TaskCompletionSource;

final class StatusCallbackAdapter extends StatusCallback.Stub {
   final Object holder;
   final TaskCompletionSource callback;

   StatusCallbackAdapter(Object holder, TaskCompletionSource callback) {
      this.holder = holder;
      this.callback = callback;
   }

   @Override
   public final void onStatus(Status status) {
      // Passes holder along with status. TaskUtil decides how the task completes from them.
      TaskUtil.completeWithResult(status, this.holder, this.callback);
   }
}
