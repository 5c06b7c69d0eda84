// Stand-in for the native side of UserManagerImpl in libmultiplatform: the user session (the
// device, with no token: the refused licence gets none) and the preferred language.
package host.pointr;

import com.brabevel.core.management.UserManager;
import com.brabevel.core.management.UserSession;
import com.brabevel.core.management.models.PointrParams;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method resolves its handle to a NativeCore and delegates to it; the session's device id
 * comes from the core's params and is empty when those are null.
 */
@Implements(className = "com.brabevel.core.management.UserManagerImpl", isInAndroidSdk = false)
public class ShadowUserManagerImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected UserSession getCurrentUserSession0(CppSharedPtr nativePointer) {
        PointrParams params = core(nativePointer).params;
        return new UserSession("", params == null ? "" : params.getDeviceId());
    }

    @Implementation
    protected String getPreferredLanguage0(CppSharedPtr nativePointer) {
        return core(nativePointer).preferredLanguage();
    }

    @Implementation
    protected void setPreferredLanguage0(CppSharedPtr nativePointer, String preferredLanguage) {
        core(nativePointer).setPreferredLanguage(preferredLanguage);
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr nativeRef, UserManager.Listener listener) {
        return core(nativeRef).addListener(listener);
    }

    @Implementation
    protected void removeListener0(CppSharedPtr nativeUserManagerApiRef, CppSharedPtr nativeListenerRef) {
        core(nativeUserManagerApiRef).removeListener(nativeListenerRef);
    }
}
