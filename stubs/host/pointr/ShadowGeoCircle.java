// Stand-in for the native side of GeoCircle in libmultiplatform: a centre and a radius in metres
// (ShadowGeometry.Shape of type Circle).
package host.pointr;

import com.brabevel.core.geometry.GeoPoint;
import com.brabevel.core.geometry.GeometryType;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brabevel.core.geometry.GeoCircle", isInAndroidSdk = false)
public class ShadowGeoCircle extends ShadowGeoPoint {

    @Implementation
    protected static CppSharedPtr createGeoCircle0(double lat, double lon, double radius) {
        Shape circle = new Shape(GeometryType.Circle);
        circle.points.add(new double[]{lat, lon});
        circle.radius = radius;
        return NativeCore.handle(circle);
    }

    @Implementation
    protected GeoPoint getCenter0(CppSharedPtr geoCircleCppSharedPtr) {
        return geoPoints(shape(geoCircleCppSharedPtr).points).get(0);
    }

    @Implementation
    protected double getRadius0(CppSharedPtr geoCircleCppSharedPtr) {
        return shape(geoCircleCppSharedPtr).radius;
    }
}
