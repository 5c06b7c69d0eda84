// Stand-in for the native side of Route in libmultiplatform: a route the core calculated
// (NativeCore.RoutePlan): its points, length, travel time and directions.
package host.pointr;

import com.brabevel.core.positioning.model.PositionAware;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.wayfinding.model.RouteDirection;
import com.brabevel.core.wayfinding.model.RouteNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(className = "com.brabevel.core.wayfinding.model.Route", isInAndroidSdk = false)
public class ShadowRoute {

    static final double METRES_PER_MILE = 1609.344;
    static final double METRES_PER_FOOT = 0.3048;

    private static NativeCore.RoutePlan plan(CppSharedPtr ptr) {
        return NativeCore.target(ptr);
    }

    @Implementation
    protected PositionAware getSource0(CppSharedPtr cppSharedPtr) {
        return (PositionAware) plan(cppSharedPtr).source;
    }

    @Implementation
    protected PositionAware getDestination0(CppSharedPtr cppSharedPtr) {
        return (PositionAware) plan(cppSharedPtr).destination;
    }

    @Implementation
    protected List<RouteNode> getNodes0(CppSharedPtr cppSharedPtr) {
        List<RouteNode> nodes = new ArrayList<>();
        for (NativeCore.Feature point : plan(cppSharedPtr).points) nodes.add(new RouteNode(NativeCore.handle(point)));
        return nodes;
    }

    @Implementation
    protected List<RouteNode> getDirectionalNodes0(CppSharedPtr cppSharedPtr) {
        List<RouteNode> nodes = new ArrayList<>();
        NativeCore.RoutePlan plan = plan(cppSharedPtr);
        for (NativeCore.Step step : plan.steps) {
            nodes.add(new RouteNode(NativeCore.handle(step.point)));
            // A transition is taken at its step's point and left at the next point, on another level.
            if (step.transition != null) nodes.add(new RouteNode(NativeCore.handle(plan.points.get(plan.points.indexOf(step.point) + 1))));
        }
        return nodes;
    }

    @Implementation
    protected List<RouteDirection> getDirections0(CppSharedPtr cppSharedPtr) {
        List<RouteDirection> directions = new ArrayList<>();
        for (NativeCore.Step step : plan(cppSharedPtr).steps) directions.add(new RouteDirection(NativeCore.handle(step)));
        return directions;
    }

    @Implementation
    protected List<RouteNode> getMetroNodes0(CppSharedPtr cppSharedPtr) {
        return Collections.emptyList();
    }

    @Implementation
    protected double getWalkingDistance0(CppSharedPtr cppSharedPtr) {
        return plan(cppSharedPtr).length;
    }

    @Implementation
    protected double getTravelTime0(CppSharedPtr cppSharedPtr) {
        NativeCore.RoutePlan plan = plan(cppSharedPtr);
        double transitions = 0;
        for (NativeCore.Step step : plan.steps) if (step.transition != null) transitions += step.transition.travelTime;
        return plan.length / NativeCore.WALKING_SPEED + transitions;
    }

    @Implementation
    protected double getTravelTimeInMinutes0(CppSharedPtr cppSharedPtr) {
        return getTravelTime0(cppSharedPtr) / 60;
    }

    @Implementation
    protected double getDistanceInMiles0(double meters) {
        return meters / METRES_PER_MILE;
    }

    @Implementation
    protected double getDistanceInFeet0(double meters) {
        return meters / METRES_PER_FOOT;
    }

    @Implementation
    protected boolean isEqual0(CppSharedPtr cppSharedPtr1, CppSharedPtr cppSharedPtr2) {
        return plan(cppSharedPtr1) == plan(cppSharedPtr2);
    }
}
