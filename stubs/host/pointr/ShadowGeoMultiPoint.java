// Stand-in for the native side of GeoMultiPoint in libmultiplatform: a set of points
// (ShadowGeometry.Shape of type MultiPoint).
package host.pointr;

import com.brabevel.core.geometry.GeoPoint;
import com.brabevel.core.geometry.Geometry;
import com.brabevel.core.geometry.GeometryType;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(className = "com.brabevel.core.geometry.GeoMultiPoint", isInAndroidSdk = false)
public class ShadowGeoMultiPoint extends ShadowGeometry {

    @Implementation
    protected static Geometry createGeoMultiPointFromPoints0(List<GeoPoint> geoPoints) {
        Shape points = new Shape(GeometryType.MultiPoint);
        points.points.addAll(coordinates(geoPoints));
        return wrap(points);
    }

    @Implementation
    protected List<GeoPoint> getPoints0(CppSharedPtr cppSharedPtr) {
        return geoPoints(shape(cppSharedPtr).points);
    }
}
