package location;

import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;

/**
 * Checks whether the device's settings allow the given location requests. The Task gives a
 * LocationSettingsResponse, or fails with an ApiException (resolvable when the user can fix it).
 */
public interface SettingsApi {
   Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest locationSettingsRequest);
}
