// Stand-in for the native side of GeoMultiPolygon in libmultiplatform: polygons
// (ShadowGeometry.Shape of type MultiPolygon with Polygon parts).
package host.pointr;

import com.brabevel.core.geometry.GeoMultiPolygon;
import com.brabevel.core.geometry.GeoPolygon;
import com.brabevel.core.geometry.GeometryType;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brabevel.core.geometry.GeoMultiPolygon", isInAndroidSdk = false)
public class ShadowGeoMultiPolygon extends ShadowGeometry {

    @Implementation
    protected static GeoMultiPolygon createGeoMultiPolygon0(List<GeoPolygon> outer) {
        Shape polygons = new Shape(GeometryType.MultiPolygon);
        for (GeoPolygon polygon : outer) polygons.parts.add(shape(polygon.cppSharedPtr));
        return new GeoMultiPolygon(NativeCore.handle(polygons));
    }

    @Implementation
    protected List<GeoPolygon> getPolygons0(CppSharedPtr cppSharedPtr) {
        List<GeoPolygon> polygons = new ArrayList<>();
        for (Shape part : shape(cppSharedPtr).parts) polygons.add((GeoPolygon) wrap(part));
        return polygons;
    }
}
