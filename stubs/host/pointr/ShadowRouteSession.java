// Stand-in for the native side of RouteSession in libmultiplatform: a session that follows the
// current position along its route (NativeCore.Session).
package host.pointr;

import com.brabevel.core.positioning.model.PositionAware;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.wayfinding.model.LiveDirection;
import com.brabevel.core.wayfinding.model.Route;
import com.brabevel.core.wayfinding.session.RouteSession;
import com.brabevel.core.wayfinding.session.RouteSessionState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.wayfinding.session.RouteSession", isInAndroidSdk = false)
public class ShadowRouteSession {

    private static NativeCore.Session session(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected int getState0(CppSharedPtr cppObject) {
        return session(cppObject).state.getState();
    }

    @Implementation
    protected int getInitiator0(CppSharedPtr cppObject) {
        return session(cppObject).initiator;
    }

    @Implementation
    protected PositionAware getDestination0(CppSharedPtr cppObject) {
        NativeCore.Session session = session(cppObject);
        return (PositionAware) (session.route != null ? session.route.destination : session.destinations.get(0));
    }

    @Implementation
    protected LiveDirection getLiveDirection0(CppSharedPtr cppSharedPtr) {
        NativeCore.Live live = session(cppSharedPtr).live;
        return live == null ? null : new LiveDirection(NativeCore.handle(live));
    }

    @Implementation
    protected Route getCurrentPath0(CppSharedPtr cppObject) {
        NativeCore.RoutePlan route = session(cppObject).route;
        return route == null ? null : new Route(NativeCore.handle(route));
    }

    @Implementation
    protected String getFailureMessage0(CppSharedPtr cppObject) {
        return null;
    }

    @Implementation
    protected float getAbortProgress0(CppSharedPtr cppObject) {
        return session(cppObject).abortProgress;
    }

    @Implementation
    protected int getAbortReason0(CppSharedPtr cppObject) {
        return session(cppObject).abortReason;
    }

    @Implementation
    protected void abort0(CppSharedPtr cppObject, float progress, int reason) {
        NativeCore.Session session = session(cppObject);
        session.abortProgress = progress;
        session.abortReason = reason;
        session.core.async(() -> session.core.end(session, RouteSessionState.Aborted));
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr cppObject, RouteSession.Listener listener) {
        session(cppObject).listeners.add(listener);
        return NativeCore.handle(new NativeCore.ListenerWrapper(listener));
    }

    @Implementation
    protected void removeListener0(CppSharedPtr cppObject, CppSharedPtr wrappedListener) {
        NativeCore.ListenerWrapper wrapper = NativeCore.target(wrappedListener);
        if (wrapper != null) session(cppObject).listeners.remove(wrapper.listener);
    }
}
