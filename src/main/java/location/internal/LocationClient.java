/*
 * Binds to the location service through GmsClient and runs four operations on its proxy, each
 * wrapping the caller's TaskCompletionSource in a callback adapter so the service's reply
 * completes the task. The base class is given the service id, the start action and the descriptor
 * it binds with, and createServiceInterface turns the binder into the proxy. Location update calls
 * reply through StatusCallbackAdapter, geofence calls through GeofencerCallbackAdapter.
 */
package location.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Connection to the location service of Google Play services. The operations call its service
 * proxy once connected; the service's callbacks complete the given task.
 */
public final class LocationClient extends GmsClient<GoogleLocationManagerService> {
   /** Service id of the location service. */
   private static final int SERVICE_ID = 23;

   LocationClient(Context context, Looper looper, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
      super(context, looper, SERVICE_ID, clientSettings, connectionCallbacks, connectionFailedListener);
   }

   @Override
   protected String getStartServiceAction() {
      return "com.google.android.gms.location.internal.GoogleLocationManagerService.START";
   }

   @Override
   protected String getServiceDescriptor() {
      return "com.google.android.gms.location.internal.IGoogleLocationManagerService";
   }

   @Override
   protected GoogleLocationManagerService createServiceInterface(IBinder binder) {
      // A null binder yields no proxy.
      return binder == null ? null : new GoogleLocationManagerServiceProxy(binder);
   }

   @Override
   public int getMinApkVersion() {
      return 12451000;
   }

   /**
    * getService() throws DeadObjectException when the connection is lost; it passes on unchanged
    * to the API call that runs the operation.
    */
   private GoogleLocationManagerService service() {
      try {
         return this.getService();
      } catch (android.os.DeadObjectException e) {
         // The RuntimeException type argument makes the compiler treat the throw as unchecked, so
         // the checked DeadObjectException leaves service() without a throws clause; sneakyThrow
         // always throws, so this throw is never reached.
         throw LocationClient.<RuntimeException>sneakyThrow(e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original Throwable is thrown unchanged and no value is
      // ever returned.
      throw (T) thrown;
   }

   void requestLocationUpdates(PendingIntent pendingIntent, LocationRequest request, TaskCompletionSource taskSource) {
      // Updates are delivered to the PendingIntent, wrapped by LocationRequestInternal; the status
      // adapter gets null as its first argument.
      this.service().requestLocationUpdatesInternal(LocationRequestInternal.fromPendingIntent(pendingIntent), request, new StatusCallbackAdapter(null, taskSource));
   }

   void removeLocationUpdates(PendingIntent pendingIntent, TaskCompletionSource taskSource, Object unused) {
      // Removal is keyed only by the PendingIntent.
      this.service().removeLocationUpdatesInternal(LocationRequestInternal.fromPendingIntent(pendingIntent), new StatusCallbackAdapter(null, taskSource));
   }

   void addGeofences(GeofencingRequest request, PendingIntent pendingIntent, TaskCompletionSource taskSource) {
      this.service().addGeofencesWithCallback(request, pendingIntent, new GeofencerCallbackAdapter(taskSource));
   }

   void removeGeofences(LocationRequestUpdate update, TaskCompletionSource taskSource) {
      // The update, such as one from LocationRequestUpdate.fromPendingIntent with
      // OPERATION_REMOVE, goes through addGeofenceUpdates and is answered like an added geofence.
      this.service().addGeofenceUpdates(update, new GeofencerCallbackAdapter(taskSource));
   }
}
