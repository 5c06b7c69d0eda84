// Stand-in for the native side of Utils in libmultiplatform: great-circle distance and bearing,
// unit conversions, angle changes and a route's look-ahead angle (radians, north 0, -π to π).
package host.pointr;

import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.internal.DistanceAndBearing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(className = "com.brabevel.core.util.Utils", isInAndroidSdk = false)
public class ShadowUtils {

    /** Initial bearing from a to b ({lat, lon}), radians clockwise from north. */
    static double bearing(double[] a, double[] b) {
        double f1 = Math.toRadians(a[0]);
        double f2 = Math.toRadians(b[0]);
        double dl = Math.toRadians(b[1] - a[1]);
        return Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl));
    }

    @Implementation
    protected static DistanceAndBearing computeDistanceAndBearing0(CppSharedPtr p1, CppSharedPtr p2) {
        double[] a = ShadowGeometry.shape(p1).points.get(0);
        double[] b = ShadowGeometry.shape(p2).points.get(0);
        return new DistanceAndBearing(ShadowGeometry.distance(a, b), bearing(a, b), normalizeAngle0(bearing(b, a) + Math.PI));
    }

    @Implementation
    protected static double metersToFeet0(double meters) {
        return meters / ShadowRoute.METRES_PER_FOOT;
    }

    @Implementation
    protected static double metersToMiles0(double meters) {
        return meters / ShadowRoute.METRES_PER_MILE;
    }

    /** The shortest turn from one angle to another. */
    @Implementation
    protected static double getAngleChange0(double from, double to) {
        return normalizeAngle0(to - from);
    }

    /** To (-π, π]. */
    @Implementation
    protected static double normalizeAngle0(double angle) {
        double a = angle % (2 * Math.PI);
        if (a <= -Math.PI) a += 2 * Math.PI;
        if (a > Math.PI) a -= 2 * Math.PI;
        return a;
    }

    /**
     * The bearing from the route's start (its source, or its first point after the source) to the
     * point that lies the look-ahead distance, in metres, along it.
     */
    @Implementation
    protected static double getLookAheadAngle0(CppSharedPtr ptrPath, double angleLookAhead, boolean includeSource) {
        List<NativeCore.Feature> points = NativeCore.<NativeCore.RoutePlan>target(ptrPath).points;
        int first = includeSource || points.size() < 3 ? 0 : 1;
        NativeCore.Feature start = points.get(first);
        double walked = 0;
        NativeCore.Feature ahead = points.get(points.size() - 1);
        for (int i = first + 1; i < points.size(); i++) {
            walked += points.get(i - 1).distanceTo(points.get(i));
            if (walked >= angleLookAhead) {
                ahead = points.get(i);
                break;
            }
        }
        return bearing(new double[]{start.lat, start.lon}, new double[]{ahead.lat, ahead.lon});
    }
}
