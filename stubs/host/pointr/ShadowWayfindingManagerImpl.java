// Stand-in for the native side of WayfindingManagerImpl in libmultiplatform: routes over the
// walkable graph of a loaded site and route sessions that follow the current position
// (NativeCore.route, NativeCore.startSession).
package host.pointr;

import com.brabevel.core.positioning.model.PositionAware;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.wayfinding.WayfindingManager;
import com.brabevel.core.wayfinding.model.Route;
import com.brabevel.core.wayfinding.session.RouteSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/**
 * Resolves each manager handle to a NativeCore and delegates to it, wrapping any non-null plan in
 * a Route on a fresh handle. Routing without a source starts at the core's current position and
 * gives null without one; the approximate distance falls back to a straight line when no route is
 * found; a site is ready only when known, marked ready and holding nodes.
 */
@Implements(className = "com.brabevel.core.wayfinding.WayfindingManagerImpl", isInAndroidSdk = false)
public class ShadowWayfindingManagerImpl {

    private static NativeCore core(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    private static Route route(NativeCore.RoutePlan plan) {
        return plan == null ? null : new Route(NativeCore.handle(plan));
    }

    @Implementation
    protected Route calculateRoute0(CppSharedPtr ptrPathManager, PositionAware source, List<PositionAware> destinations) {
        return route(core(ptrPathManager).route(source, NativeCore.target(source.cppSharedPtr), destinations));
    }

    @Implementation
    protected Route calculateRouteWithoutSource0(CppSharedPtr ptrPathManager, List<PositionAware> destinations) {
        NativeCore core = core(ptrPathManager);
        NativeCore.Feature from = core.position;
        return from == null ? null : route(core.route(null, from, destinations));
    }

    @Implementation
    protected double getApproximateDistance0(CppSharedPtr ptrPathManager, PositionAware first, PositionAware second) {
        NativeCore.RoutePlan plan = core(ptrPathManager).route(first, NativeCore.target(first.cppSharedPtr), Collections.singletonList(second));
        if (plan != null) return plan.length;
        NativeCore.Feature a = NativeCore.target(first.cppSharedPtr);
        return a.distanceTo(NativeCore.target(second.cppSharedPtr));
    }

    @Implementation
    protected RouteSession startRouteSession0(CppSharedPtr cppSharedPtrPathManager, List<PositionAware> destinations, int routeInitiator) {
        return core(cppSharedPtrPathManager).startSession(destinations, routeInitiator);
    }

    @Implementation
    protected CppSharedPtr startRouteSession1(CppSharedPtr cppSharedPtrPathManager, CppSharedPtr route, int routeInitiator) {
        NativeCore.RoutePlan plan = NativeCore.target(route);
        return core(cppSharedPtrPathManager).startSession(plan, routeInitiator);
    }

    @Implementation
    protected boolean isReadyForSite0(CppSharedPtr cppSharedPtr, String siteId) {
        NativeCore core = core(cppSharedPtr);
        NativeCore.Feature site = core.content().site(siteId);
        return site != null && core.readySites.contains(siteId) && !site.nodes.isEmpty();
    }

    @Implementation
    protected CppSharedPtr addListener0(CppSharedPtr nativeRef, WayfindingManager.Listener listener) {
        return core(nativeRef).addListener(listener);
    }

    @Implementation
    protected void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerWrapper) {
        core(nativeRef).removeListener(listenerWrapper);
    }
}
