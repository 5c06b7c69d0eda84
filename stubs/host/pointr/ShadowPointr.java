// Stand-in for the native side of Pointr in libmultiplatform: creates the core object (NativeCore)
// and hands out its managers' handles; start validates the licence, which always fails; named
// locations (the marked car) are kept in the core's storage.
package host.pointr;

import com.brabevel.core.geojson.PTRFeature;
import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.models.PointrParams;
import com.brabevel.core.positioning.model.PositionAware;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.brabevel.core.management.Pointr", isInAndroidSdk = false)
public class ShadowPointr {

    @RealObject
    private Pointr realPointr;

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected CppSharedPtr createCppPointrObject0(String version) {
        return NativeCore.handle(new NativeCore(realPointr, version));
    }

    @Implementation
    protected void setParams0(CppSharedPtr cppObject, PointrParams params) {
        core(cppObject).setParams(params);
    }

    @Implementation
    protected void startCppPointr0(CppSharedPtr cppObject) {
        core(cppObject).start();
    }

    @Implementation
    protected void stopCppPointr0(CppSharedPtr cppObject) {
        core(cppObject).stop();
    }

    @Implementation
    protected String getBaseUrl0(CppSharedPtr cppObject) {
        PointrParams params = core(cppObject).params;
        return params == null ? "" : params.getBaseUrl();
    }

    @Implementation
    protected CppSharedPtr getDeepLink0(CppSharedPtr cppObject) {
        PointrParams params = core(cppObject).params;
        return NativeCore.handle(ShadowPTRDeepLink.parse(params == null ? "" : params.getDeepLinkUrl()));
    }

    @Implementation
    protected PositionAware getLocation0(CppSharedPtr cppObject, String name) {
        NativeCore.Feature f = core(cppObject).location(name);
        return f == null ? null : new PTRFeature(NativeCore.handle(f));
    }

    @Implementation
    protected void saveLocation0(CppSharedPtr cppObject, String name, CppSharedPtr p) {
        core(cppObject).saveLocation(name, NativeCore.target(p));
    }

    // Every manager of the core is reached through a handle on the core object itself.

    @Implementation
    protected CppSharedPtr getCppUserManager0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppWayfindingManager0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppAnalyticsManager0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppPositionManager0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppSiteManager0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppBeaconManager0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppConfigurationManager0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppPoiManager0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppPersonaManager0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppLocationDataSupplier0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppGeofenceManager0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppDataManager0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getAppStateCppManager0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppInternalDataStorage0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getFeatureAvailabilityCoordinator0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppSensorDataSupplier0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }

    @Implementation
    protected CppSharedPtr getCppNetworkCoordinator0(CppSharedPtr cppObject) {
        return NativeCore.handle(core(cppObject));
    }
}
