// Stand-in for the native side of LiveDirection in libmultiplatform: the next direction of a
// route session from the current position (NativeCore.Live).
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.wayfinding.model.DirectionMessageType;
import com.brabevel.core.wayfinding.model.LiveDirectionType;
import com.brabevel.core.wayfinding.model.RouteDirection;
import com.brabevel.core.wayfinding.model.TransitionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.wayfinding.model.LiveDirection", isInAndroidSdk = false)
public class ShadowLiveDirection {

    private static NativeCore.Live live(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected LiveDirectionType getLiveDirectionType0(CppSharedPtr cppSharedPtr) {
        return live(cppSharedPtr).type;
    }

    @Implementation
    protected String getLiveDirectionMessage0(CppSharedPtr cppSharedPtr) {
        NativeCore.Live live = live(cppSharedPtr);
        return live.type == LiveDirectionType.Arrived ? "You have arrived" : live.step.message;
    }

    @Implementation
    protected double getLiveDirectionDistance0(CppSharedPtr cppSharedPtr) {
        return live(cppSharedPtr).distance;
    }

    @Implementation
    protected double getLiveDirectionTime0(CppSharedPtr cppSharedPtr) {
        return live(cppSharedPtr).distance / NativeCore.WALKING_SPEED;
    }

    @Implementation
    protected DirectionMessageType getDirectionMessageType0(CppSharedPtr cppSharedPtr) {
        NativeCore.Live live = live(cppSharedPtr);
        return live.type == LiveDirectionType.Arrived ? DirectionMessageType.Arrived : live.step.type;
    }

    @Implementation
    protected boolean getShouldDisplayDistance0(CppSharedPtr cppSharedPtr) {
        return live(cppSharedPtr).type != LiveDirectionType.Arrived;
    }

    @Implementation
    protected RouteDirection getOriginalDirection0(CppSharedPtr cppSharedPtr) {
        return new RouteDirection(NativeCore.handle(live(cppSharedPtr).step));
    }

    @Implementation
    protected String getTransitionTypeCode0(CppSharedPtr cppSharedPtr) {
        NativeCore.Transition transition = live(cppSharedPtr).step.transition;
        return transition == null ? "" : transition.typeCode;
    }

    @Implementation
    protected TransitionInfo getTransitionInfo0(CppSharedPtr cppSharedPtr) {
        NativeCore.Transition transition = live(cppSharedPtr).step.transition;
        return new TransitionInfo(NativeCore.handle(transition == null ? new NativeCore.Transition() : transition));
    }
}
