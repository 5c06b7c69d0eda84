// Stand-in for the native side of RouteNode in libmultiplatform: a point of a calculated route
// (NativeCore.Feature); the site's graph has no transitions.
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.wayfinding.model.RouteNode", isInAndroidSdk = false)
public class ShadowRouteNode extends ShadowPositionAware {

    @Implementation
    protected String getTypeCode0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).typeCode;
    }

    @Implementation
    protected String getTransitionGroupId0(CppSharedPtr cppSharedPtr) {
        return "";
    }

    @Implementation
    protected double getTravelTime0(CppSharedPtr cppSharedPtr) {
        return 0;
    }

    @Implementation
    protected boolean isTransition0(CppSharedPtr cppSharedPtr) {
        return false;
    }
}
