// Stand-in for the native side of PositionDataSupplierImpl in libmultiplatform: GPS fixes and
// ranged beacons become the core's position (NativeCore.feedGps, NativeCore.feedBeacon).
package host.pointr;

import com.brabevel.core.positioning.internal.interfaces.PositionDataSupplier;
import com.brabevel.core.util.CppSharedPtr;

import org.altbeacon.beacon.Beacon;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.positioning.internal.PositionDataSupplierImpl", isInAndroidSdk = false)
public class ShadowPositionDataSupplierImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected CppSharedPtr createAndSetNativePositionDataSupplier0(CppSharedPtr ptrSupplier, PositionDataSupplier positionDataSupplier) {
        core(ptrSupplier).supplier = positionDataSupplier;
        return NativeCore.handle(positionDataSupplier);
    }

    @Implementation
    protected void feedGpsData0(CppSharedPtr ptrSupplier, double latitude, double longitude, float accuracy, long timestamp) {
        core(ptrSupplier).feedGps(latitude, longitude, accuracy, timestamp);
    }

    @Implementation
    protected void feedBeacon0(CppSharedPtr ptrSupplier, Beacon beacon) {
        core(ptrSupplier).feedBeacon(beacon.getId1().toString(), beacon.getId2().toInt(), beacon.getId3().toInt(), beacon.getDistance());
    }
}
