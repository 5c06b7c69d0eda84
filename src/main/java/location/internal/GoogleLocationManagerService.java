/*
 * Client-side view of the remote location manager binder interface, implemented by
 * GoogleLocationManagerServiceProxy. Every method returns void, so results come back
 * asynchronously through the IStatusCallback, SettingsCallbacks or GeofencerCallbacks argument.
 * The one exception is getCurrentLocation, which takes no callback.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.IInterface;

import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.LocationRequest;

import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.common.api.internal.IStatusCallback;

public interface GoogleLocationManagerService extends IInterface {
   void updateLocationRequest(LocationRequestUpdate update, IStatusCallback listener);

   /**
    * attributionTag may be null; CheckSettingsOperation always passes null.
    */
   void checkLocationSettings(LocationSettingsRequest request, SettingsCallbacks callback, String attributionTag);

   void requestLocationUpdatesInternal(LocationRequestInternal request, LocationRequest legacyRequest, IStatusCallback listener);

   void addGeofences(GeofencingRequest request, PendingIntent pendingIntent, IStatusCallback listener);

   void addGeofenceUpdates(LocationRequestUpdate update, GeofencerCallbacks callback);

   /**
    * This is the only method here with no callback argument, so nothing reports back through it.
    */
   void getCurrentLocation(CurrentLocationRequest request);

   void addGeofencesWithCallback(GeofencingRequest request, PendingIntent pendingIntent, GeofencerCallbacks callback);

   void removeLocationUpdatesInternal(LocationRequestInternal request, IStatusCallback listener);
}
