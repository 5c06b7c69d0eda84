// Stand-in for the native side of GeofenceEvent in libmultiplatform: a geofence entered (1) or
// left (2) by the current position (NativeCore.GeofenceCrossing).
package host.pointr;

import com.brabevel.core.geofence.GeofenceNotification;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.geofence.GeofenceEvent", isInAndroidSdk = false)
public class ShadowGeofenceEvent {

    private static NativeCore.GeofenceCrossing crossing(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected CppSharedPtr getGeofence0(CppSharedPtr nativeRef) {
        return NativeCore.handle(crossing(nativeRef).geofence);
    }

    @Implementation
    protected GeofenceNotification getGeofenceNotification0(CppSharedPtr nativeRef) {
        NativeCore.GeofenceCrossing crossing = crossing(nativeRef);
        String verb = crossing.type == NativeCore.GEOFENCE_ENTER ? "Entered " : "Left ";
        return new GeofenceNotification(crossing.geofence.fid, verb + crossing.geofence.name, crossing.timestamp);
    }

    @Implementation
    protected int getType0(CppSharedPtr nativeRef) {
        return crossing(nativeRef).type;
    }

    @Implementation
    protected String toString0(CppSharedPtr nativeRef) {
        NativeCore.GeofenceCrossing crossing = crossing(nativeRef);
        return "GeofenceEvent[type = " + crossing.type + ", geofence = " + crossing.geofence + "]";
    }
}
