// Stand-in for the native side of PerformanceMeasurementParams in libmultiplatform: what a
// measurement of the core is about (NativeCore.Measurement).
package host.pointr;

import com.brabevel.core.management.models.DataType;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.performance.PerformanceMeasurementParams", isInAndroidSdk = false)
public class ShadowPerformanceMeasurementParams {

    private static NativeCore.Measurement measurement(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected static CppSharedPtr createPerformanceMeasurementParams0(String processName, String siteId, String buildingId,
            DataType dataType, boolean isOnline, String stringData) {
        return NativeCore.handle(new NativeCore.Measurement(processName, siteId, buildingId, dataType, isOnline, stringData));
    }

    @Implementation public String getProcessName0(CppSharedPtr p) { return measurement(p).processName; }
    @Implementation public DataType getDataType0(CppSharedPtr p) { return measurement(p).dataType; }
    @Implementation public boolean getIsOnline0(CppSharedPtr p) { return measurement(p).isOnline; }
    @Implementation public String getStringData0(CppSharedPtr p) { return measurement(p).stringData; }
    @Implementation public String getSiteId0(CppSharedPtr p) { return measurement(p).siteId; }
    @Implementation public String getBuildingId0(CppSharedPtr p) { return measurement(p).buildingId; }
}
