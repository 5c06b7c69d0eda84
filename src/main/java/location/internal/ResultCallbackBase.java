package location.internal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Receives the result of a pending call, or its cancellation.
 */
abstract class ResultCallbackBase implements ResultCallback<Result> {
   public abstract void onCancelled();
}
