// Stand-in for the native side of Beacon in libmultiplatform: a beacon of a loaded site
// (NativeCore.Feature of kind "beacon", identified as uuid:major:minor).
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.management.models.Beacon", isInAndroidSdk = false)
public class ShadowBeacon extends ShadowPTRFeature {

    private static String[] ids(CppSharedPtr ptr) {
        return feature(ptr).fid.split(":");
    }

    @Implementation
    protected String getUuid0(CppSharedPtr cppSharedPtr) {
        return ids(cppSharedPtr)[0];
    }

    @Implementation
    protected int getMajor0(CppSharedPtr cppSharedPtr) {
        return Integer.parseInt(ids(cppSharedPtr)[1]);
    }

    @Implementation
    protected int getMinor0(CppSharedPtr cppSharedPtr) {
        return Integer.parseInt(ids(cppSharedPtr)[2]);
    }

    @Implementation
    protected boolean isEnabled0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).enabled;
    }
}
