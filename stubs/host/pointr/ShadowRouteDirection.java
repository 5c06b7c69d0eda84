// Stand-in for the native side of RouteDirection in libmultiplatform: a direction of a
// calculated route (NativeCore.Step), a transition between levels among them.
package host.pointr;

import com.brabevel.core.positioning.model.Position;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.wayfinding.model.DirectionMessageType;
import com.brabevel.core.wayfinding.model.TransitionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.wayfinding.model.RouteDirection", isInAndroidSdk = false)
public class ShadowRouteDirection {

    private static NativeCore.Step step(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected Position getLocation0(CppSharedPtr cppSharedPtr) {
        return new Position(NativeCore.handle(step(cppSharedPtr).point));
    }

    @Implementation
    protected String getNodeType0(CppSharedPtr cppSharedPtr) {
        return step(cppSharedPtr).point.typeCode;
    }

    @Implementation
    protected DirectionMessageType getMessageType0(CppSharedPtr cppSharedPtr) {
        return step(cppSharedPtr).type;
    }

    @Implementation
    protected String getMessage0(CppSharedPtr cppSharedPtr) {
        return step(cppSharedPtr).message;
    }

    @Implementation
    protected float getTurnAngle0(CppSharedPtr cppSharedPtr) {
        return step(cppSharedPtr).turnAngle;
    }

    @Implementation
    protected float getDistance0(CppSharedPtr cppSharedPtr) {
        return step(cppSharedPtr).distance;
    }

    @Implementation
    protected float getDuration0(CppSharedPtr cppSharedPtr) {
        NativeCore.Step step = step(cppSharedPtr);
        return (float) (step.distance / NativeCore.WALKING_SPEED + (step.transition == null ? 0 : step.transition.travelTime));
    }

    @Implementation
    protected double getDistanceInMiles0(double meters) {
        return meters / ShadowRoute.METRES_PER_MILE;
    }

    @Implementation
    protected double getDistanceInFeet0(double meters) {
        return meters / ShadowRoute.METRES_PER_FOOT;
    }

    @Implementation
    protected boolean isTransition0(CppSharedPtr cppSharedPtr) {
        return step(cppSharedPtr).transition != null;
    }

    @Implementation
    protected TransitionInfo getTransitionInfo0(CppSharedPtr cppSharedPtr) {
        NativeCore.Transition transition = step(cppSharedPtr).transition;
        return new TransitionInfo(NativeCore.handle(transition == null ? new NativeCore.Transition() : transition));
    }
}
