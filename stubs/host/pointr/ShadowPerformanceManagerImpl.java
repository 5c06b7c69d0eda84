// Stand-in for the native side of PerformanceManagerImpl in libmultiplatform: the measurements the
// core takes (NativeCore.Measurements) and the listeners told when one ends.
package host.pointr;

import com.brabevel.core.performance.PerformanceManager;
import com.brabevel.core.performance.PerformanceMeasurementParams;
import com.brabevel.core.performance.PerformanceMeasurementResult;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.performance.PerformanceManagerImpl", isInAndroidSdk = false)
public class ShadowPerformanceManagerImpl {

    @Implementation
    protected CppSharedPtr addListener0(PerformanceManager.Listener listener) {
        NativeCore.Measurements.listeners.add(listener);
        return NativeCore.handle(new NativeCore.ListenerWrapper(listener));
    }

    @Implementation
    protected void removeListener0(CppSharedPtr listenerWrapper) {
        NativeCore.ListenerWrapper wrapper = NativeCore.target(listenerWrapper);
        if (wrapper != null) NativeCore.Measurements.listeners.remove(wrapper.listener);
    }

    @Implementation
    protected void beginMeasurement0(PerformanceMeasurementParams measurementParams) {
        NativeCore.Measurements.begin(NativeCore.target(measurementParams.getCppSharedPtr()));
    }

    @Implementation
    protected PerformanceMeasurementResult endMeasurement0(PerformanceMeasurementParams measurementParams) {
        return NativeCore.Measurements.end(NativeCore.target(measurementParams.getCppSharedPtr()));
    }

    @Implementation
    protected PerformanceMeasurementResult getMeasurement0(PerformanceMeasurementParams measurementParams) {
        return NativeCore.Measurements.get(NativeCore.target(measurementParams.getCppSharedPtr()));
    }

    @Implementation
    protected void clear0() {
        NativeCore.Measurements.clear();
    }
}
