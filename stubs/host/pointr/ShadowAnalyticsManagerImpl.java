// Stand-in for the native side of AnalyticsManagerImpl in libmultiplatform: the events recorded
// go to the cloud (NativeCore.analytics); the map-use timer and session count are kept.
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.analytics.AnalyticsManagerImpl", isInAndroidSdk = false)
public class ShadowAnalyticsManagerImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected void addDisplayMapEvent0(CppSharedPtr cppSharedPtr, String sid, String bid, int level, CppSharedPtr poi) {
        NativeCore.Feature feature = NativeCore.target(poi);
        core(cppSharedPtr).analytics("displayMap", "sid", sid, "bid", bid, "level", level, "poi", feature == null ? null : feature.fid);
    }

    @Implementation
    protected void addMapInteractionEvent0(CppSharedPtr cppSharedPtr, String sid, String bid, int level) {
        core(cppSharedPtr).analytics("mapInteraction", "sid", sid, "bid", bid, "level", level);
    }

    @Implementation
    protected void addPoiInteractionEvent0(CppSharedPtr cppSharedPtr, CppSharedPtr poi, int action, int origin) {
        NativeCore.Feature feature = NativeCore.target(poi);
        core(cppSharedPtr).analytics("poiInteraction", "poi", feature.fid, "action", action, "origin", origin);
    }

    @Implementation
    protected void addRateExperienceEvent0(CppSharedPtr cppSharedPtr, int rating, String feedback) {
        core(cppSharedPtr).analytics("rateExperience", "rating", rating, "feedback", feedback);
    }

    @Implementation
    protected void addRateExperienceShownEvent0(CppSharedPtr cppSharedPtr) {
        core(cppSharedPtr).analytics("rateExperienceShown");
    }

    @Implementation
    protected void addRateExperienceDismissedEvent0(CppSharedPtr cppSharedPtr) {
        core(cppSharedPtr).analytics("rateExperienceDismissed");
    }

    @Implementation
    protected void addSDKUseEvent0(CppSharedPtr cppSharedPtr) {
        core(cppSharedPtr).analytics("sdkUse");
    }

    @Implementation
    protected int getSessionCount0(CppSharedPtr cppSharedPtr) {
        return core(cppSharedPtr).sessionCount;
    }

    @Implementation
    protected int getTotalMapUseTimeSeconds0(CppSharedPtr cppSharedPtr) {
        return (int) (core(cppSharedPtr).mapUseMillis() / 1000);
    }

    @Implementation
    protected void setMapUseTimerActive0(CppSharedPtr cppSharedPtr, boolean isActive) {
        core(cppSharedPtr).setMapUseTimerActive(isActive);
    }
}
