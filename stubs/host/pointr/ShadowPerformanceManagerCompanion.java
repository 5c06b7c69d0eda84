// Stand-in for the native side of PerformanceManager's companion in libmultiplatform: the names of
// the processes the core measures.
package host.pointr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.performance.PerformanceManager$Companion", isInAndroidSdk = false)
public class ShadowPerformanceManagerCompanion {

    @Implementation protected String getMeasurementKeyPoiSearch0() { return "PoiSearch"; }
    @Implementation protected String getMeasurementKeyPoiLoading0() { return "PoiLoading"; }
    @Implementation protected String getMeasurementKeyPathManagerReady0() { return "PathManagerReady"; }
    @Implementation protected String getMeasurementKeyPathManagerUpdateContent0() { return "PathManagerUpdateContent"; }
    @Implementation protected String getMeasurementKeyPathManagerCreatePathfinder0() { return "PathManagerCreatePathfinder"; }
    @Implementation protected String getMeasurementKeyPointrConstruction0() { return "PointrConstruction"; }
    @Implementation protected String getMeasurementKeyPointrStart0() { return "PointrStart"; }
    @Implementation protected String getMeasurementKeyPointrStop0() { return "PointrStop"; }
    @Implementation protected String getMeasurementKeyDataDownload0() { return NativeCore.Measurements.DATA_DOWNLOAD; }
    @Implementation protected String getMeasurementKeyDataManagement0() { return NativeCore.Measurements.DATA_MANAGEMENT; }
    @Implementation protected String getMeasurementKeyDataProcess0() { return "DataProcess"; }
    @Implementation protected String getMeasurementKeyDataManagerReady0() { return "DataManagerReady"; }
    @Implementation protected String getMeasurementKeyDataManagementType0() { return "DataManagementType"; }
    @Implementation protected String getMeasurementAuthenticateDevice0() { return "AuthenticateDevice"; }
}
