// Stand-in for the native side of DataManagerImpl in libmultiplatform: loads a site's content
// from the cloud on the core's thread (NativeCore.loadSite) and tells the listeners.
package host.pointr;

import com.brabevel.core.management.DataManager;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.management.DataManagerImpl", isInAndroidSdk = false)
public class ShadowDataManagerImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected void loadDataForSite0(CppSharedPtr nativeDataManagerRefApi, String siteId, boolean shouldWait) {
        core(nativeDataManagerRefApi).loadSite(siteId);
    }

    @Implementation
    protected boolean isContentForSiteReady0(CppSharedPtr nativeDataManagerRefApi, String siteId) {
        return core(nativeDataManagerRefApi).readySites.contains(siteId);
    }

    @Implementation
    protected boolean isRunning0(CppSharedPtr nativeDataManagerRefApi) {
        return core(nativeDataManagerRefApi).isBusy();
    }

    @Implementation
    protected void waitUntilDone0(CppSharedPtr nativeDataManagerRefApi) {
        core(nativeDataManagerRefApi).waitUntilDone();
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr nativeRef, DataManager.Listener listener) {
        return core(nativeRef).addListener(listener);
    }

    @Implementation
    protected void removeListener0(CppSharedPtr nativeDataManagerApiRef, CppSharedPtr nativeListenerRef) {
        core(nativeDataManagerApiRef).removeListener(nativeListenerRef);
    }
}
