// Stand-in for the native side of AppStateManagerImpl in libmultiplatform: keeps the app state and
// battery readings the Java side reports and tells the app-state listeners of changes.
package host.pointr;

import com.brabevel.core.management.AppStateManager;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.management.AppStateManagerImpl", isInAndroidSdk = false)
public class ShadowAppStateManagerImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected void onAppStateChanged0(CppSharedPtr nativeManagerRef, int appState) {
        NativeCore core = core(nativeManagerRef);
        if (core.appState == appState) return;
        core.appState = appState;
        core.async(() -> {
            for (AppStateManager.Listener l : core.listeners(AppStateManager.Listener.class)) l.onAppStateManagerChangeState(appState);
        });
    }

    @Implementation
    protected int getAppState0(CppSharedPtr nativeAppStateManagerRef) {
        return core(nativeAppStateManagerRef).appState;
    }

    @Implementation
    protected void onBatteryLevelChanged0(CppSharedPtr nativeAppStateManagerRef, float batteryLevel) {
        core(nativeAppStateManagerRef).batteryLevel = batteryLevel;
    }

    @Implementation
    protected void onChargingStatusChanged0(CppSharedPtr nativeAppStateManagerRef, int chargingStatus) {
        core(nativeAppStateManagerRef).chargingStatus = chargingStatus;
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr nativeAppStateManagerRef, AppStateManager.Listener listener) {
        return core(nativeAppStateManagerRef).addListener(listener);
    }

    @Implementation
    protected void removeListener0(CppSharedPtr nativeAppStateManagerRef, CppSharedPtr nativeListenerRef) {
        core(nativeAppStateManagerRef).removeListener(nativeListenerRef);
    }
}
