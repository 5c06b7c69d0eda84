// Stand-in for the native side of BeaconManagerImpl in libmultiplatform: the beacons of the sites
// whose content the core (NativeCore) has loaded, and their UUIDs.
package host.pointr;

import com.brabevel.core.beacon.BeaconManager;
import com.brabevel.core.beacon.BeaconManagerImpl;
import com.brabevel.core.management.models.Beacon;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Implements(className = "com.brabevel.core.beacon.BeaconManagerImpl", isInAndroidSdk = false)
public class ShadowBeaconManagerImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    private static List<String> uuids(NativeCore core) {
        Set<String> uuids = new LinkedHashSet<>();
        for (NativeCore.Feature site : core.content().sites) {
            if (core.loadedSite(site) == null) continue;
            for (NativeCore.Feature beacon : site.beacons) uuids.add(beacon.fid.split(":")[0]);
        }
        return new ArrayList<>(uuids);
    }

    /** Beacon has only the constructor the native side calls. */
    private static Beacon beacon(NativeCore.Feature f) {
        try {
            Constructor<Beacon> c = Beacon.class.getDeclaredConstructor(CppSharedPtr.class);
            c.setAccessible(true);
            return c.newInstance(NativeCore.handle(f));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected List<String> getBeaconUUIDs0(CppSharedPtr cppSharedPtr) {
        return uuids(core(cppSharedPtr));
    }

    @Implementation
    protected void getBeaconUUIDsAsync0(CppSharedPtr cppSharedPtr, BeaconManagerImpl.BeaconUUIDsListener onComplete) {
        NativeCore core = core(cppSharedPtr);
        core.async(() -> {
            if (onComplete != null) onComplete.onBeaconUUIDs(uuids(core));
        });
    }

    /** Keyed uuid:major:minor; of one building and level where they are given. */
    @Implementation
    protected Map<String, Beacon> getBeacons0(CppSharedPtr cppSharedPtr, String siteInternalIdentifier, String buildingInternalIdentifier, Integer levelIndex) {
        NativeCore core = core(cppSharedPtr);
        Map<String, Beacon> beacons = new LinkedHashMap<>();
        NativeCore.Feature site = core.loadedSite(core.content().site(siteInternalIdentifier));
        if (site == null) return beacons;
        for (NativeCore.Feature b : site.beacons) {
            if (buildingInternalIdentifier != null && (b.building == null || !b.building.fid.equals(buildingInternalIdentifier))) continue;
            if (levelIndex != null && b.levelIndex() != levelIndex) continue;
            beacons.put(b.fid, beacon(b));
        }
        return beacons;
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr nativeRef, BeaconManager.Listener listener) {
        return core(nativeRef).addListener(listener);
    }

    @Implementation
    protected void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerWrapper) {
        core(nativeRef).removeListener(listenerWrapper);
    }
}
