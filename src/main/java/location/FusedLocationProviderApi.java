package location;

import android.app.PendingIntent;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;

/**
 * Location updates delivered to a PendingIntent. Each Task completes when the service has taken
 * the request.
 */
public interface FusedLocationProviderApi {
   Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent);

   Task<Void> removeLocationUpdates(PendingIntent callbackIntent);
}
