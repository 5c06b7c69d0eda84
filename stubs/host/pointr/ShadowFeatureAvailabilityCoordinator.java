// Stand-in for the native side of FeatureAvailabilityCoordinator in libmultiplatform: the core
// keeps the reported system feature states (NativeCore.featureChanged).
package host.pointr;

import com.brabevel.core.feature.FeatureAvailabilityInterface;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.feature.FeatureAvailabilityCoordinator", isInAndroidSdk = false)
public class ShadowFeatureAvailabilityCoordinator {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected void updateNativeFeatureStateChanged0(CppSharedPtr nativeRef, int feature, int state) {
        core(nativeRef).featureChanged(feature, state);
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr nativeRef, FeatureAvailabilityInterface.Listener listener) {
        return core(nativeRef).addListener(listener);
    }

    @Implementation
    protected void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerWrapper) {
        core(nativeRef).removeListener(listenerWrapper);
    }
}
