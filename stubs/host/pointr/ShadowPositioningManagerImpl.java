// Stand-in for the native side of PositioningManagerImpl in libmultiplatform: keeps the position
// fed to the core (NativeCore.position) and tells the positioning listeners on the core's thread.
package host.pointr;

import com.brabevel.core.management.PositioningManager;
import com.brabevel.core.positioning.model.CalculatedPosition;
import com.brabevel.core.positioning.model.PositioningTypes;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.management.internal.PositioningManagerImpl", isInAndroidSdk = false)
public class ShadowPositioningManagerImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected PositioningTypes.PositioningServiceState getServiceState0(CppSharedPtr ptrPositionManager) {
        return core(ptrPositionManager).serviceState();
    }

    @Implementation
    protected CalculatedPosition getCurrentLocation0(CppSharedPtr ptrPositionManager) {
        NativeCore.Feature position = core(ptrPositionManager).position;
        return position == null ? null : new CalculatedPosition(NativeCore.handle(position));
    }

    @Implementation
    protected CalculatedPosition getLastValidLocation0(CppSharedPtr ptrPositionManager) {
        return getCurrentLocation0(ptrPositionManager);
    }

    @Implementation
    protected void feedExternalCalculatedPosition0(CppSharedPtr ptrPositionManager, CalculatedPosition position) {
        NativeCore core = core(ptrPositionManager);
        NativeCore.Feature fed = NativeCore.target(position.cppSharedPtr);
        core.feedPosition(fed);
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr nativeRef, PositioningManager.Listener listener) {
        return core(nativeRef).addListener(listener);
    }

    @Implementation
    protected void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerWrapper) {
        core(nativeRef).removeListener(listenerWrapper);
    }
}
