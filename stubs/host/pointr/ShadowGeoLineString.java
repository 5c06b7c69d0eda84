// Stand-in for the native side of GeoLineString in libmultiplatform: a line through points
// (ShadowGeometry.Shape of type LineString).
package host.pointr;

import com.brabevel.core.geometry.GeoPoint;
import com.brabevel.core.geometry.Geometry;
import com.brabevel.core.geometry.GeometryType;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(className = "com.brabevel.core.geometry.GeoLineString", isInAndroidSdk = false)
public class ShadowGeoLineString extends ShadowGeometry {

    @Implementation
    protected static Geometry createGeoLineStringFromPoints0(List<GeoPoint> geoPoints) {
        Shape line = new Shape(GeometryType.LineString);
        line.points.addAll(coordinates(geoPoints));
        return wrap(line);
    }

    @Implementation
    protected List<GeoPoint> getPoints0(CppSharedPtr cppSharedPtr) {
        return geoPoints(shape(cppSharedPtr).points);
    }
}
