package location;

import android.app.PendingIntent;

import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;

/**
 * Geofences whose transitions are delivered to a PendingIntent; removal is keyed by that intent.
 */
public interface GeofencingClient {
   Task<Void> requestActivityUpdates(GeofencingRequest request, PendingIntent callbackIntent);

   Task<Void> removeActivityUpdates(PendingIntent callbackIntent);
}
