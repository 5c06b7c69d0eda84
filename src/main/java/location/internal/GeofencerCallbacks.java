/*
 * Binder interface for geofence operation results, each carrying an int status code;
 * GeofencerCallbacksStub maps transaction codes 1, 2 and 3 onto these methods.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.IInterface;

public interface GeofencerCallbacks extends IInterface {
   void onRemoveGeofencesPendingIntentResult(int statusCode, PendingIntent pendingIntent);

   void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);

   void onRemoveGeofencesResult(int statusCode, String[] geofenceRequestIds);
}
