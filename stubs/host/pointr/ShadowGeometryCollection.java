// Stand-in for the native side of GeometryCollection in libmultiplatform: geometries of any type
// (ShadowGeometry.Shape of type GeometryCollection with parts).
package host.pointr;

import com.brabevel.core.geometry.GeoMultiLineString;
import com.brabevel.core.geometry.Geometry;
import com.brabevel.core.geometry.GeometryType;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brabevel.core.geometry.GeometryCollection", isInAndroidSdk = false)
public class ShadowGeometryCollection extends ShadowGeometry {

    /** The SDK declares the new collection's wrapper as a GeoMultiLineString; only its handle is kept. */
    @Implementation
    protected static GeoMultiLineString createGeometryCollection0() {
        return new GeoMultiLineString(NativeCore.handle(new Shape(GeometryType.GeometryCollection)));
    }

    @Implementation
    protected List<Geometry> getGeometries0(CppSharedPtr cppSharedPtr) {
        List<Geometry> geometries = new ArrayList<>();
        for (Shape part : shape(cppSharedPtr).parts) geometries.add(wrap(part));
        return geometries;
    }
}
