/*
 * Sends each GoogleLocationManagerService call across a binder. It obtains a parcel from
 * ServiceProxyBase, writes the arguments in a fixed order and transacts with a fixed code per
 * method. Arguments are positional, so reordering the writes or changing a code breaks agreement
 * with the remote side. Callbacks are written as strong interfaces so the service can call back
 * into this process.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.LocationRequest;

import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.common.api.internal.IStatusCallback;

public final class GoogleLocationManagerServiceProxy extends ServiceProxyBase implements GoogleLocationManagerService {
   GoogleLocationManagerServiceProxy(IBinder binder) {
      // Descriptor handed to ServiceProxyBase along with the remote binder.
      super(binder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
   }

   @Override
   public final void updateLocationRequest(LocationRequestUpdate update, IStatusCallback listener) {
      Parcel parcel = this.obtainParcel();
      ParcelUtils.writeTypedObject(parcel, update);
      ParcelUtils.writeStrongInterface(parcel, listener);
      // Code 98: the update is written first, then the listener.
      this.transact(98, parcel);
   }

   @Override
   public final void checkLocationSettings(LocationSettingsRequest request, SettingsCallbacks callback, String attributionTag) {
      Parcel parcel = this.obtainParcel();
      ParcelUtils.writeTypedObject(parcel, request);
      ParcelUtils.writeStrongInterface(parcel, callback);
      // A null tag is written as a null string, which Parcel encodes as length -1.
      parcel.writeString(attributionTag);
      // Code 63: request, then callback, then tag.
      this.transact(63, parcel);
   }

   @Override
   public final void requestLocationUpdatesInternal(LocationRequestInternal request, LocationRequest legacyRequest, IStatusCallback listener) {
      Parcel parcel = this.obtainParcel();
      ParcelUtils.writeTypedObject(parcel, request);
      // Both request forms are sent, the internal one before the legacy LocationRequest.
      ParcelUtils.writeTypedObject(parcel, legacyRequest);
      ParcelUtils.writeStrongInterface(parcel, listener);
      // Code 88: internal request, legacy request, listener.
      this.transact(88, parcel);
   }

   @Override
   public final void addGeofences(GeofencingRequest request, PendingIntent pendingIntent, IStatusCallback listener) {
      Parcel parcel = this.obtainParcel();
      ParcelUtils.writeTypedObject(parcel, request);
      ParcelUtils.writeTypedObject(parcel, pendingIntent);
      ParcelUtils.writeStrongInterface(parcel, listener);
      // Code 97: request, then intent, then listener.
      this.transact(97, parcel);
   }

   @Override
   public final void addGeofenceUpdates(LocationRequestUpdate update, GeofencerCallbacks callback) {
      Parcel parcel = this.obtainParcel();
      ParcelUtils.writeTypedObject(parcel, update);
      ParcelUtils.writeStrongInterface(parcel, callback);
      // Code 74: the update is written before the geofencer callback.
      this.transact(74, parcel);
   }

   @Override
   public final void getCurrentLocation(CurrentLocationRequest request) {
      Parcel parcel = this.obtainParcel();
      ParcelUtils.writeTypedObject(parcel, request);
      // Code 59 carries only the request.
      this.transact(59, parcel);
   }

   @Override
   public final void addGeofencesWithCallback(GeofencingRequest request, PendingIntent pendingIntent, GeofencerCallbacks callback) {
      Parcel parcel = this.obtainParcel();
      ParcelUtils.writeTypedObject(parcel, request);
      ParcelUtils.writeTypedObject(parcel, pendingIntent);
      ParcelUtils.writeStrongInterface(parcel, callback);
      // Same layout as addGeofences, but with a GeofencerCallbacks in the last slot and code 57.
      this.transact(57, parcel);
   }

   @Override
   public final void removeLocationUpdatesInternal(LocationRequestInternal request, IStatusCallback listener) {
      Parcel parcel = this.obtainParcel();
      ParcelUtils.writeTypedObject(parcel, request);
      ParcelUtils.writeStrongInterface(parcel, listener);
      // Code 89 uses the same internal request form as code 88, followed only by the listener.
      this.transact(89, parcel);
   }
}
