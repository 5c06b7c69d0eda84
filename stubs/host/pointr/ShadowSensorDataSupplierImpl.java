// Stand-in for the native side of SensorDataSupplierImpl in libmultiplatform: the core starts the
// supplier with positioning and turns its inertial data into the heading of the positions it makes.
package host.pointr;

import com.brabevel.core.sensor.SensorDataSupplierImpl;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.sensor.SensorDataSupplierImpl", isInAndroidSdk = false)
public class ShadowSensorDataSupplierImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected CppSharedPtr createAndSetNativeSensorDataSupplier0(CppSharedPtr ptrBeaconDataSupplier, SensorDataSupplierImpl supplier) {
        core(ptrBeaconDataSupplier).sensorSupplier = supplier;
        return NativeCore.handle(supplier);
    }

    @Implementation
    protected void onInertialSensorDataUpdated0(CppSharedPtr ptrSensorDataSupplier, float[] acceleration, float[] magneticField,
            float[] rotationRate, float[] rotationVector, double timestamp) {
        core(ptrSensorDataSupplier).feedInertial(acceleration, magneticField, rotationVector);
    }

    /** The core here tells levels apart by beacons alone, so it does not use the barometer. */
    @Implementation
    protected void onAltitudeDataUpdated0(CppSharedPtr ptrSensorDataSupplier, float altitude, float pressure, double timestamp) {
    }
}
