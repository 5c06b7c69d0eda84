// Stand-in for the native side of GeoPolygon in libmultiplatform: an outer ring and holes of points
// (ShadowGeometry.Shape of type Polygon).
package host.pointr;

import com.brabevel.core.geometry.GeoPoint;
import com.brabevel.core.geometry.GeoPolygon;
import com.brabevel.core.geometry.Geometry;
import com.brabevel.core.geometry.GeometryType;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(className = "com.brabevel.core.geometry.GeoPolygon", isInAndroidSdk = false)
public class ShadowGeoPolygon extends ShadowGeometry {

    @Implementation
    protected static Geometry createGeoPolygonFromPoints0(List<GeoPoint> geoPoints) {
        return createGeoPolygon0(geoPoints, Collections.emptyList());
    }

    @Implementation
    protected static GeoPolygon createGeoPolygon0(List<GeoPoint> outer, List<List<GeoPoint>> inners) {
        Shape polygon = new Shape(GeometryType.Polygon);
        polygon.points.addAll(coordinates(outer));
        for (List<GeoPoint> inner : inners) polygon.inners.add(coordinates(inner));
        return new GeoPolygon(NativeCore.handle(polygon));
    }

    @Implementation
    protected List<GeoPoint> getOuter0(CppSharedPtr cppSharedPtr) {
        return geoPoints(shape(cppSharedPtr).points);
    }

    @Implementation
    protected List<List<GeoPoint>> getInners0(CppSharedPtr cppSharedPtr) {
        List<List<GeoPoint>> inners = new ArrayList<>();
        for (List<double[]> inner : shape(cppSharedPtr).inners) inners.add(geoPoints(inner));
        return inners;
    }
}
