/*
 * Receiving side of the geofencer callback binder. Each incoming transaction is matched to a
 * method by its code, its arguments are read in order, and the call is forwarded to the subclass.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.Parcel;

public abstract class GeofencerCallbacksStub extends InterfaceStub implements GeofencerCallbacks {
   public GeofencerCallbacksStub() {
      // InterfaceStub.onTransact enforces this descriptor for ordinary codes, so senders must
      // write the same string.
      super("com.google.android.gms.location.internal.IGeofencerCallbacks");
   }

   @Override
   protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
      // Code 1 maps to onRemoveGeofencesResult, 2 to onAddGeofencesResult and 3 to
      // onRemoveGeofencesPendingIntentResult; any other code returns false, so Binder treats it as
      // unhandled.
      if (code != 1) {
         if (code != 2) {
            if (code != 3) {
               return false;
            }

            int statusCode = data.readInt();
            PendingIntent pendingIntent = (PendingIntent)ParcelUtils.createTypedObject(data, PendingIntent.CREATOR);
            // Runs after every expected argument is read, so it checks the parcel at its end.
            ParcelUtils.enforceNoDataAvail(data);
            this.onRemoveGeofencesPendingIntentResult(statusCode, pendingIntent);
         } else {
            int statusCode = data.readInt();
            String[] geofenceRequestIds = data.createStringArray();
            ParcelUtils.enforceNoDataAvail(data);
            this.onAddGeofencesResult(statusCode, geofenceRequestIds);
         }
      } else {
         int statusCode = data.readInt();
         String[] geofenceRequestIds = data.createStringArray();
         ParcelUtils.enforceNoDataAvail(data);
         this.onRemoveGeofencesResult(statusCode, geofenceRequestIds);
      }

      return true;
   }
}
