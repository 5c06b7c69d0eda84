/*
 * Remote call that asks the location service to check a LocationSettingsRequest once the location
 * client is connected, then completes a Task through a SettingsResultCallback. The null check,
 * casts and service lookup all run inside one try, so any Throwable, checked or not, leaves accept
 * unchanged through sneakyThrow.
 */
package location.internal;

import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

final class CheckSettingsOperation implements RemoteCall {
   private final LocationSettingsRequest request;

   CheckSettingsOperation(LocationSettingsRequest request) {
      this.request = request;
   }

   @Override
   public final void accept(Object client, Object completionSource) {
      try {
         TaskCompletionSource taskSource = (TaskCompletionSource)completionSource;
         LocationClient locationClient = (LocationClient)client;
         LocationSettingsRequest locationSettingsRequest = this.request;
         // A null request fails here with IllegalArgumentException before any binder call is made;
         // the attribution tag passed below is always null.
         com.google.android.gms.common.internal.Preconditions.checkArgument(locationSettingsRequest != null, "locationSettingsRequest can't be null");
         ((GoogleLocationManagerService)locationClient.getService())
            .checkLocationSettings(locationSettingsRequest, new SettingsResultCallback(taskSource), null);
      } catch (Throwable thrown) {
         // sneakyThrow never returns normally; the throw statement only satisfies the compiler.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions (e.g. from getService()) without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original Throwable propagates unwrapped.
      throw (T) thrown;
   }
}
