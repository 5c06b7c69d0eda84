// Stand-in for the native side of Geofence in libmultiplatform: a level geofence of a loaded site
// (NativeCore.Feature of kind "geofence").
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.geofence.Geofence", isInAndroidSdk = false)
public class ShadowGeofence extends ShadowPTRFeature {

    @Implementation
    protected boolean isInside0(CppSharedPtr nativeRef) {
        return feature(nativeRef).inside;
    }

    @Implementation
    protected boolean isGlobal0(CppSharedPtr nativeRef) {
        return false;
    }
}
