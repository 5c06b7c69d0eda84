// Stand-in for the native side of RouteNode in libmultiplatform: a point of a calculated route
// (NativeCore.Feature) and the transition of the graph node it passes, if any.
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
        NativeCore.Transition transition = feature(cppSharedPtr).transition;
        return transition == null ? "" : transition.groupId;
    }

    @Implementation
    protected double getTravelTime0(CppSharedPtr cppSharedPtr) {
        NativeCore.Transition transition = feature(cppSharedPtr).transition;
        return transition == null ? 0 : transition.travelTime;
    }

    @Implementation
    protected boolean isTransition0(CppSharedPtr cppSharedPtr) {
        return feature(cppSharedPtr).transition != null;
    }

    @Implementation
    protected CppSharedPtr getTransitionInfo0(CppSharedPtr cppSharedPtr) {
        NativeCore.Transition transition = feature(cppSharedPtr).transition;
        return NativeCore.handle(transition == null ? new NativeCore.Transition() : transition);
    }
}
