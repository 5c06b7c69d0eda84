package location.internal;

import android.app.PendingIntent;
import android.os.IInterface;

import com.google.android.gms.location.LocationRequest;

import location.GeofencingRequest;
import location.LocationSettingsRequest;
import remote.StatusCallback;

/**
 * Binder interface of the location service. GoogleLocationManagerServiceProxy is its client side
 * and fixes each method's transaction code.
 */
public interface GoogleLocationManagerService extends IInterface {
   void updateLocationRequest(LocationRequestUpdate update, StatusCallback listener);

   /**
    * Results arrive through callback.onSettingsResult rather than a return value.
    */
   void checkLocationSettings(LocationSettingsRequest request, SettingsCallbacks callback, String attributionTag);

   void requestLocationUpdatesInternal(LocationRequestInternal request, LocationRequest legacyRequest, StatusCallback listener);

   void addGeofences(GeofencingRequest request, PendingIntent pendingIntent, StatusCallback listener);

   void addGeofenceUpdates(LocationRequestUpdate update, GeofencerCallbacks callback);

   void getCurrentLocation(CurrentLocationRequest request);

   void addGeofencesWithCallback(GeofencingRequest request, PendingIntent pendingIntent, GeofencerCallbacks callback);

   void removeLocationUpdatesInternal(LocationRequestInternal request, StatusCallback listener);
}
