/*
 * Completes a task from a Result: its Status decides between setting holder as the task's result
 * and failing the task with an ApiException.
 */
package location.internal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class ResultCallbackAdapter extends ResultCallbackBase {
   final Object holder;
   final TaskCompletionSource callback;

   ResultCallbackAdapter(Object holder, TaskCompletionSource callback) {
      this.holder = holder;
      this.callback = callback;
   }

   @Override
   public final void onResult(Result result) {
      TaskUtil.setResultOrApiException(result.getStatus(), this.holder, this.callback);
   }

   /**
    * Cancellation leaves the task untouched.
    */
   @Override
   public final void onCancelled() {
   }
}
