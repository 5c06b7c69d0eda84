// Stand-in for the native side of GeofenceManagerImpl in libmultiplatform: the geofences of the
// loaded sites and those the current position is inside (NativeCore.crossGeofences).
package host.pointr;

import com.brabevel.core.geofence.Geofence;
import com.brabevel.core.management.GeofenceManager;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brabevel.core.management.internal.GeofenceManagerImpl", isInAndroidSdk = false)
public class ShadowGeofenceManagerImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected List<Geofence> getInsideGeofences0(CppSharedPtr ptrGeofenceManager) {
        NativeCore core = core(ptrGeofenceManager);
        List<Geofence> inside = new ArrayList<>();
        for (NativeCore.Feature site : core.content().sites) {
            for (NativeCore.Feature geofence : site.geofences) if (geofence.inside) inside.add(new Geofence(NativeCore.handle(geofence)));
        }
        return inside;
    }

    /** The data file has no GPS (site-wide) geofences. */
    @Implementation
    protected List<Geofence> getGlobalGeofences0(CppSharedPtr ptrGeofenceManager) {
        return new ArrayList<>();
    }

    @Implementation
    protected List<Geofence> getLevelGeofences0(CppSharedPtr ptrGeofenceManager, CppSharedPtr site) {
        List<Geofence> geofences = new ArrayList<>();
        NativeCore.Feature loaded = core(ptrGeofenceManager).loadedSite(NativeCore.target(site));
        if (loaded != null) for (NativeCore.Feature geofence : loaded.geofences) geofences.add(new Geofence(NativeCore.handle(geofence)));
        return geofences;
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr nativeRef, GeofenceManager.Listener listener) {
        return core(nativeRef).addListener(listener);
    }

    @Implementation
    protected void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerWrapper) {
        core(nativeRef).removeListener(listenerWrapper);
    }
}
