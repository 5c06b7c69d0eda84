/*
 * Binder status callback that completes a task: a successful Status sets holder as the result, and
 * any other Status fails the task with an ApiException.
 */
package location.internal;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class StatusCallbackAdapter extends IStatusCallback.Stub {
   /**
    * Value that becomes the task result on success.
    */
   final Object holder;
   final TaskCompletionSource callback;

   StatusCallbackAdapter(Object holder, TaskCompletionSource callback) {
      this.holder = holder;
      this.callback = callback;
   }

   @Override
   public final void onResult(Status status) {
      TaskUtil.setResultOrApiException(status, this.holder, this.callback);
   }
}
