// Stand-in for the native side of CppSharedPtrReference.Cleaner in libmultiplatform: a collected
// handle frees nothing more, as NativeCore keeps its objects weakly by handle.
package host.pointr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.util.CppSharedPtrReference$Cleaner", isInAndroidSdk = false)
public class ShadowCppSharedPtrReferenceCleaner {

    @Implementation
    protected static void deleteCppPtr0(long ptr) {
    }
}
