/*
 * Binder callback that delivers a location settings check result; SettingsCallbacksStub maps
 * transaction code 1 to it.
 */
package location.internal;

import android.os.IInterface;

import com.google.android.gms.location.LocationSettingsResult;

public interface SettingsCallbacks extends IInterface {
   void onSettingsResult(LocationSettingsResult result);
}
