/*
 * Receiving side of the settings callback binder. Only transaction code 1 is recognised; its
 * single LocationSettingsResult argument is read and handed to onSettingsResult.
 */
package location.internal;

import android.os.Parcel;

import com.google.android.gms.location.LocationSettingsResult;

public abstract class SettingsCallbacksStub extends InterfaceStub implements SettingsCallbacks {
   public SettingsCallbacksStub() {
      super("com.google.android.gms.location.internal.ISettingsCallbacks");
   }

   @Override
   protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
      if (code == 1) {
         LocationSettingsResult result = (LocationSettingsResult)ParcelUtils.createTypedObject(data, LocationSettingsResult.CREATOR);
         ParcelUtils.enforceNoDataAvail(data);
         this.onSettingsResult(result);
         return true;
      } else {
         // Any other code is reported as unhandled.
         return false;
      }
   }
}
