/*
 * Stand-in for Google Play services' location service (the host process that location.internal's
 * clients bind to). It answers the service broker's getService call with the location service
 * binder, and that binder answers the transactions of
 * com.google.android.gms.location.internal.IGoogleLocationManagerService that
 * location.internal.GoogleLocationManagerServiceProxy sends: it keeps location update and geofence
 * registrations by PendingIntent, checks location settings against the device's location providers,
 * and reports each result through the callback binder the client handed in.
 */
package host.location;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.Priority;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import location.internal.LocationRequestUpdate;

public final class PlayServicesLocationService {
  public static final String START_ACTION =
      "com.google.android.gms.location.internal.GoogleLocationManagerService.START";
  public static final String PACKAGE = "com.google.android.gms";
  static final String DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService";
  private static final String GEOFENCER_CALLBACKS = "com.google.android.gms.location.internal.IGeofencerCallbacks";
  private static final String SETTINGS_CALLBACKS = "com.google.android.gms.location.internal.ISettingsCallbacks";

  /** The service lives as long as the host process, like Play services on a device. */
  private static final PlayServicesLocationService INSTANCE = new PlayServicesLocationService();
  private static Application installedFor;

  private final Map<PendingIntent, LocationRequest> locationUpdates = new LinkedHashMap<>();
  private final Map<PendingIntent, List<Geofence>> geofences = new LinkedHashMap<>();
  private final LocationServiceBinder serviceBinder = new LocationServiceBinder();
  private final Broker broker = new Broker();

  private PlayServicesLocationService() {}

  public static PlayServicesLocationService get() {
    return INSTANCE;
  }

  /** Lets bindService to the location service's start action reach the broker of this service. */
  public static synchronized void install(Application application) {
    if (installedFor == application) {
      return;
    }
    installedFor = application;
    Intent intent = new Intent(START_ACTION).setPackage(PACKAGE);
    Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
        intent, new ComponentName(PACKAGE, "com.google.android.location.internal.GoogleLocationManagerService"),
        INSTANCE.broker);
  }

  /** The current app's location update registrations (each test's app is a new one). */
  public synchronized Map<PendingIntent, LocationRequest> getLocationUpdates() {
    Map<PendingIntent, LocationRequest> current = new LinkedHashMap<>(locationUpdates);
    current.keySet().removeIf(intent -> Shadows.shadowOf(intent).getSavedContext().getApplicationContext()
        != RuntimeEnvironment.getApplication());
    return current;
  }

  public synchronized Map<PendingIntent, List<Geofence>> getGeofences() {
    return new LinkedHashMap<>(geofences);
  }

  /** Answers getService with the location service binder, as the Play services broker does. */
  private final class Broker extends IGmsServiceBroker.Stub {
    @Override
    public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
      callbacks.onPostInitComplete(CommonStatusCodes.SUCCESS, serviceBinder, (Bundle) null);
    }
  }

  private final class LocationServiceBinder extends Binder {
    LocationServiceBinder() {
      attachInterface(null, DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code > LAST_CALL_TRANSACTION) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      switch (code) {
        case 88: { // requestLocationUpdatesInternal(LocationRequestInternal, LocationRequest, IStatusCallback)
          PendingIntent pendingIntent = readRequestInternalPendingIntent(data);
          LocationRequest request = readTyped(data, LocationRequest.CREATOR);
          IBinder callback = data.readStrongBinder();
          synchronized (PlayServicesLocationService.this) {
            // The request is only kept for getLocationUpdates, and no location is ever sent to the
            // PendingIntent here, whereas Play services delivers location results through it.
            locationUpdates.put(pendingIntent, request);
          }
          reportStatus(callback, CommonStatusCodes.SUCCESS);
          break;
        }
        case 89: { // removeLocationUpdatesInternal(LocationRequestInternal, IStatusCallback)
          PendingIntent pendingIntent = readRequestInternalPendingIntent(data);
          IBinder callback = data.readStrongBinder();
          synchronized (PlayServicesLocationService.this) {
            locationUpdates.remove(pendingIntent);
          }
          reportStatus(callback, CommonStatusCodes.SUCCESS);
          break;
        }
        case 98: { // updateLocationRequest(LocationRequestUpdate, IStatusCallback)
          LocationRequestUpdate update = readTyped(data, LocationRequestUpdate.CREATOR);
          IBinder callback = data.readStrongBinder();
          if (update != null && update.getOperation() == LocationRequestUpdate.OPERATION_REMOVE) {
            synchronized (PlayServicesLocationService.this) {
              locationUpdates.remove(update.getPendingIntent());
            }
          }
          reportStatus(callback, CommonStatusCodes.SUCCESS);
          break;
        }
        case 57: // addGeofencesWithCallback(GeofencingRequest, PendingIntent, IGeofencerCallbacks)
        case 97: { // addGeofences(GeofencingRequest, PendingIntent, IStatusCallback)
          GeofencingRequest request = readTyped(data, GeofencingRequest.CREATOR);
          PendingIntent pendingIntent = readTyped(data, PendingIntent.CREATOR);
          IBinder callback = data.readStrongBinder();
          List<String> ids = new ArrayList<>();
          // Geofencing needs the device's location on; without it nothing is registered.
          int status = locationManager().isLocationEnabled()
              ? com.google.android.gms.location.LocationStatusCodes.SUCCESS
              : com.google.android.gms.location.LocationStatusCodes.GEOFENCE_NOT_AVAILABLE;
          if (status == com.google.android.gms.location.LocationStatusCodes.SUCCESS) {
            synchronized (PlayServicesLocationService.this) {
              // Geofences kept here are only read back through getGeofences and never trigger,
              // whereas Play services sends enter and exit transitions to the PendingIntent.
              List<Geofence> added = geofences.computeIfAbsent(pendingIntent, key -> new ArrayList<>());
              for (Geofence geofence : request.getGeofences()) {
                // A geofence whose request id is already registered is added here beside the old
                // one, whereas Play services replaces a registered geofence that has the same
                // request id.
                added.add(geofence);
                ids.add(geofence.getRequestId());
              }
            }
          }
          if (code == 97) {
            reportStatus(callback, status);
          } else {
            Parcel result = Parcel.obtain();
            result.writeInterfaceToken(GEOFENCER_CALLBACKS);
            result.writeInt(status);
            result.writeStringArray(ids.toArray(new String[0]));
            send(callback, 2, result);
          }
          break;
        }
        case 74: { // removeGeofences(LocationRequestUpdate, IGeofencerCallbacks), keyed by PendingIntent
          LocationRequestUpdate update = readTyped(data, LocationRequestUpdate.CREATOR);
          IBinder callback = data.readStrongBinder();
          synchronized (PlayServicesLocationService.this) {
            geofences.remove(update.getPendingIntent());
          }
          Parcel result = Parcel.obtain();
          result.writeInterfaceToken(GEOFENCER_CALLBACKS);
          result.writeInt(com.google.android.gms.location.LocationStatusCodes.SUCCESS);
          result.writeInt(1);
          update.getPendingIntent().writeToParcel(result, 0);
          send(callback, 3, result);
          break;
        }
        case 63: { // checkLocationSettings(LocationSettingsRequest, ISettingsCallbacks, String)
          LocationSettingsRequest request = readTyped(data, LocationSettingsRequest.CREATOR);
          IBinder callback = data.readStrongBinder();
          data.readString();
          Parcel result = Parcel.obtain();
          result.writeInterfaceToken(SETTINGS_CALLBACKS);
          result.writeInt(1);
          checkSettings(request).writeToParcel(result, 0);
          send(callback, 1, result);
          break;
        }
        case 59: // getCurrentLocation(CurrentLocationRequest): no reply
          break;
        default:
          return false;
      }
      if (reply != null) {
        reply.writeNoException();
      }
      return true;
    }
  }

  /**
   * Settings allow the requests when the device's location is on, with GPS on for requests of high
   * accuracy. Otherwise the result needs a resolution: the user turns location on in the settings.
   */
  private LocationSettingsResult checkSettings(LocationSettingsRequest request) {
    Context context = RuntimeEnvironment.getApplication();
    LocationManager locationManager = locationManager();
    boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    boolean locationOn = locationManager.isLocationEnabled();
    boolean needsGps = false;
    Parcel parcel = Parcel.obtain();
    try {
      // The request's field 1 lists its location requests; only their priorities matter here.
      request.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      int end = SafeParcelReader.validateObjectHeader(parcel);
      while (parcel.dataPosition() < end) {
        int header = SafeParcelReader.readHeader(parcel);
        if (SafeParcelReader.getFieldId(header) == 1) {
          for (LocationRequest locationRequest : SafeParcelReader.createTypedList(parcel, header, LocationRequest.CREATOR)) {
            needsGps |= locationRequest.getPriority() == Priority.PRIORITY_HIGH_ACCURACY;
          }
        } else {
          SafeParcelReader.skipUnknownField(parcel, header);
        }
      }
    } finally {
      parcel.recycle();
    }
    LocationSettingsStates states = new LocationSettingsStates(gps, network, false, gps, network, false);
    if (locationOn && (!needsGps || gps)) {
      return new LocationSettingsResult(new Status(CommonStatusCodes.SUCCESS), states);
    }
    // The resolution here opens the system location settings screen, whereas Play services
    // resolves through its own dialog that asks the user to turn location on.
    PendingIntent resolution = PendingIntent.getActivity(context, 0,
        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
    return new LocationSettingsResult(
        new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings need a change", resolution), states);
  }

  private static LocationManager locationManager() {
    return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
  }

  /** Field 4 of location.internal.LocationRequestInternal holds the PendingIntent. */
  private static PendingIntent readRequestInternalPendingIntent(Parcel data) {
    if (data.readInt() == 0) {
      return null;
    }
    PendingIntent pendingIntent = null;
    int end = SafeParcelReader.validateObjectHeader(data);
    while (data.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(data);
      if (SafeParcelReader.getFieldId(header) == 4) {
        pendingIntent = SafeParcelReader.createParcelable(data, header, PendingIntent.CREATOR);
      } else {
        SafeParcelReader.skipUnknownField(data, header);
      }
    }
    SafeParcelReader.ensureAtEnd(data, end);
    return pendingIntent;
  }

  private static <T> T readTyped(Parcel data, android.os.Parcelable.Creator<T> creator) {
    return data.readInt() == 0 ? null : creator.createFromParcel(data);
  }

  private static void reportStatus(IBinder callback, int statusCode) throws RemoteException {
    IStatusCallback.Stub.asInterface(callback).onResult(new Status(statusCode));
  }

  private static void send(IBinder callback, int code, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      callback.transact(code, data, reply, 0);
    } finally {
      data.recycle();
      reply.recycle();
    }
  }
}
