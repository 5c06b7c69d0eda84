package location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Maps the status codes of the location service's geofencer to Status codes.
 */
public final class LocationStatusCodes {
   private LocationStatusCodes() {
   }

   /**
    * Success and the geofence codes (1000 to 1002) are kept; any other code becomes ERROR.
    */
   public static int toStatusCode(int statusCode) {
      if (statusCode == CommonStatusCodes.SUCCESS
            || (statusCode >= com.google.android.gms.location.LocationStatusCodes.GEOFENCE_NOT_AVAILABLE
            && statusCode <= com.google.android.gms.location.LocationStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS)) {
         return statusCode;
      }
      return CommonStatusCodes.ERROR;
   }
}
